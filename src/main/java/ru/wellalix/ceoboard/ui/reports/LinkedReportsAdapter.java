/*
 * Shows reports linked to a parent report in a RecyclerView, split into up to two sections:
 * reports tied to the parent chapter and reports with no chapter links. setList sorts incoming
 * reports into the two lists. getItemCount, getItemViewType, onBindViewHolder and
 * getPositionOfReport all rely on one position layout: the chapter header and chapter items come
 * first, then a separator, the report header and the report items. Headers and the separator use
 * SimpleViewHolder, report rows use ReportViewHolder, and row clicks go to the listener held by
 * BaseAdapter.
 */
package ru.wellalix.ceoboard.ui.reports;

import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.enums.ReportType;
import ru.wellalix.ceoboard.models.settings_store.SettingsStore;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class LinkedReportsAdapter extends BaseAdapter<Report, RecyclerView.ViewHolder> {
    /**
     * Reports with no chapter links, or every given report when no chapter id was set. It is null
     * until setList first runs, which getItemCount treats as zero rows.
     */
    private List<Report> reportLinkedReports;
    /**
     * Reports whose linked chapter ids include parentChapterId; it stays empty when no chapter id
     * was set.
     */
    private List<Report> chapterLinkedReports;
    private String parentRepid;
    private String parentChapterId;
    private String parentChapterName;
    /**
     * View type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder.
     */
    private int TYPE_HEADER_CHAPTER = 0;
    private int TYPE_HEADER_REPORT = 1;
    private int TYPE_SEPARATOR = 2;
    private int TYPE_ITEM = 3;

    public LinkedReportsAdapter(String parentRepid, String parentChapterId, String parentChapterName, OnItemClickListener<Report> list) {
        super(list);
        this.parentRepid = parentRepid;
        this.parentChapterId = parentChapterId;
        this.parentChapterName = parentChapterName;
    }

    /**
     * Rebuilds both lists but does not notify the RecyclerView itself. Without a chapter id, the
     * given list is stored as is rather than split.
     */
    @Override
    public void setList(List<Report> newList) {
        reportLinkedReports = new ArrayList<>();
        chapterLinkedReports = new ArrayList<>();

        if (parentChapterId == null) {
            reportLinkedReports = newList;
            return;
        }

        // Reports that have chapter links, but not to this chapter, end up in neither list.
        for (Report report : newList) {
            /** Перечень тем, на которые проставлена связи */
            List<String> reportChapters = report.getLinkedChapterIds();

            /** Если у отчета нет проставлены тем, то заносим в коллекцию отчетов */
            if (reportChapters == null || reportChapters.isEmpty()) {
                reportLinkedReports.add(report);
                continue;
            }

            /** Если темы переданы и id темы одного из них совпадает с id темы текущего отчета, то заносим его в коллекцию тем */
            if (reportChapters.contains(parentChapterId)) {
                chapterLinkedReports.add(report);
            }
        }
    }

    /**
     * Each non-empty section adds its items plus one header, and a separator is added only when
     * both sections exist. For example, 2 chapter items and 3 report items give 3 + 4 + 1 = 8
     * rows.
     */
    @Override
    public int getItemCount() {
        int count = 0;

        if (reportLinkedReports == null) return count;
        if (!reportLinkedReports.isEmpty()) {
            count += reportLinkedReports.size() + 1;
        }

        if (!chapterLinkedReports.isEmpty()) {
            count += chapterLinkedReports.size() + 1;
        }

        if (!reportLinkedReports.isEmpty() && !chapterLinkedReports.isEmpty()) {
            count += 1;
        }
        return count;
    }

    /**
     * With C chapter items and both sections present, the layout is: 0 chapter header, 1..C items,
     * C+1 separator, C+2 report header, then report items. With C = 2 that means 3 is the
     * separator, 4 the report header and 5 onward are report items.
     */
    @Override
    public int getItemViewType(int position) {
        /** Если есть только темы */
        if (reportLinkedReports.isEmpty()) return position == 0 ? TYPE_HEADER_CHAPTER : TYPE_ITEM;

        /** Если есть только отчеты */
        if (chapterLinkedReports.isEmpty()) return position == 0 ? TYPE_HEADER_REPORT : TYPE_ITEM;

        /** Если есть и отчеты и темы */
        if (position == 0) { return TYPE_HEADER_CHAPTER; }
        if (position == (chapterLinkedReports.size() + 1)) { return TYPE_SEPARATOR; }
        if (position == (chapterLinkedReports.size() + 2)) { return TYPE_HEADER_REPORT; }

        /** по умолчанию содержание списка */
        return TYPE_ITEM;

    }

    /**
     * Both header types share the subtitle layout; only the text set in onBindViewHolder differs.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == TYPE_HEADER_CHAPTER || viewType == TYPE_HEADER_REPORT) {
            View itemHeader = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_subtitle, parent, false);
            holder = new SimpleViewHolder(itemHeader);
        } else if (viewType == TYPE_SEPARATOR) {
            View itemSeparator = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.separator, parent, false);
            holder = new SimpleViewHolder(itemSeparator);
        } else {
            View itemContent = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.linked_item_report, parent, false);
            holder = new ReportViewHolder(itemContent);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The chapter header shows the name given to the constructor. The report header shows the
        // title of the parent report, read from the database by its repid.
        if (holder instanceof SimpleViewHolder) {
            int type = getItemViewType(position);
            if (type == TYPE_HEADER_CHAPTER) {
                ((SimpleViewHolder) holder).setTitle(parentChapterName);
            } else if (type == TYPE_HEADER_REPORT){
                DataManager db = MyApp.getApp().getDataManager();
                ((SimpleViewHolder) holder).setTitle(db.getDatabase().getReportById(parentRepid).getTitle());
            }
        } else if (holder instanceof ReportViewHolder) {
            // Maps a position back to a list index, the reverse of getPositionOfReport. Chapter
            // items sit at 1..C and report items start at C+3, so with C = 2, position 5 is report
            // index 0.
            final Report report;
            if (!chapterLinkedReports.isEmpty()) {
                /** Если в позиции находится отчет, то в списке тем */
                if (position <= chapterLinkedReports.size()) {
                    report = chapterLinkedReports.get(position - 1);
                } else { /** Если отчет находится списке отчетов */
                    report = reportLinkedReports.get(position - chapterLinkedReports.size() - 3);
                }
            } else {
                /** Если отчетов, связанных с темой, нет */
                report = reportLinkedReports.get(position - 1);
            }
            ReportViewHolder viewHolder = (ReportViewHolder) holder;

            // An icon resource of 0 means no icon, so the image is cleared; clearing also resets a
            // recycled row.
            if (report.getType() != null && report.getType().getIconRes() != 0) {
                viewHolder.ivReportType.setImageResource(report.getType().getIconRes());
            } else {
                viewHolder.ivReportType.setImageDrawable(null);
            }

            // Folder titles may wrap to two lines; other titles use one.
            if (report.getType() == ReportType.FOLDER) {
                viewHolder.tvReportTitle.setMaxLines(2);
            } else {
                viewHolder.tvReportTitle.setMaxLines(1);
            }

            viewHolder.tvReportTitle.setText(report.getTitle());

            // Author name, with the email appended when the setting is on; folders get no author
            // here. The line falls back to the stored author info text and is hidden when both are
            // empty.
            String userName = "";
            if (report.getAuthorObject() != null && report.getType() != ReportType.FOLDER) {
                if (SettingsStore.isEmailsShownInLists()) {
                    userName = Utils.addPeopleEmailToString(report.getAuthorObject().getName(), report.getAuthorObject());
                } else {
                    userName = report.getAuthorObject().getName();
                }
            }

            if (!userName.isEmpty()) {
                viewHolder.tvReportChief.setVisibility(View.VISIBLE);
                viewHolder.tvReportChief.setText(userName);
            } else if (report.getAuthor_info_bd() != null && !report.getAuthor_info_bd().isEmpty()) {
                viewHolder.tvReportChief.setVisibility(View.VISIBLE);
                viewHolder.tvReportChief.setText(report.getAuthor_info_bd());
            } else {
                viewHolder.tvReportChief.setVisibility(View.GONE);
                viewHolder.tvReportChief.setText("");
            }

            // For folders, the read flag on the model itself is overwritten with the negation of
            // isReadInFolder before styling.
            if (report.getType() == ReportType.FOLDER) {
                report.setRead(!report.isReadInFolder());
            }

            // Read rows get a light font and the not-new colour for the date. Unread rows get the
            // bold Roboto asset for title, author and date, with the new colour for the date only.
            if (Build.VERSION.SDK_INT >= 21) {
                final Typeface boldFont = Typeface.createFromAsset(
                        holder.itemView.getContext().getAssets(),

                        "roboto_bold.ttf");
                if (report.isRead()) {
                    viewHolder.tvReportIsNew.setTextColor(viewHolder.tvReportIsNew.getResources().getColor(R.color.text_is_not_new));
                    viewHolder.tvReportTitle.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                    viewHolder.tvReportChief.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                    viewHolder.tvReportChief.setTextColor(viewHolder.tvReportChief.getResources().getColor(R.color.text_is_not_new));
                    viewHolder.tvReportIsNew.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

                } else {
                    viewHolder.tvReportIsNew.setTextColor(viewHolder.tvReportIsNew.getResources().getColor(R.color.text_is_new));
                    viewHolder.tvReportTitle.setTypeface(boldFont);
                    viewHolder.tvReportChief.setTypeface(boldFont);
                    viewHolder.tvReportChief.setTextColor(viewHolder.tvReportChief.getResources().getColor(R.color.text_is_not_new));
                    viewHolder.tvReportIsNew.setTypeface(boldFont);
                }
            } else {
                Typeface boldFont = Typeface.createFromAsset(holder.itemView.getContext().getAssets(),"roboto_bold.ttf");
                if (report.isRead()) {
                    viewHolder.tvReportIsNew.setTextColor(viewHolder.tvReportIsNew.getResources().getColor(R.color.text_is_not_new));
                    viewHolder.tvReportTitle.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                    viewHolder.tvReportChief.setTextColor(viewHolder.tvReportChief.getResources().getColor(R.color.text_is_not_new));
                    viewHolder.tvReportChief.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                    viewHolder.tvReportIsNew.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

                } else {
                    viewHolder.tvReportIsNew.setTextColor(viewHolder.tvReportIsNew.getResources().getColor(R.color.text_is_new));
                    viewHolder.tvReportTitle.setTypeface(boldFont);
                    viewHolder.tvReportChief.setTextColor(viewHolder.tvReportChief.getResources().getColor(R.color.text_is_not_new));
                    viewHolder.tvReportChief.setTypeface(boldFont);
                    viewHolder.tvReportIsNew.setTypeface(boldFont);
                }
            }
            // updatedAt is multiplied by 1000 as a long, so 1,500,000,000 becomes
            // 1,500,000,000,000 before formatting.
            viewHolder.tvReportIsNew.setText(Utils.formatDateForList(report.getUpdatedAt() * 1000L));

            // For folders, the same text view is overwritten with the item count, left blank when
            // the count is zero.
            if (report.getType() == ReportType.FOLDER) {
                viewHolder.tvReportIsNew.setText(report.getCountItems() == 0 ? "" : String.valueOf(report.getCountItems()));
            } else {
                viewHolder.tvReportIsNew.setVisibility(View.VISIBLE);
            }

            // position is captured at bind time, so a click reports the position the row had when
            // it was last bound.
            final Report finalReport = report;
            holder.itemView.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onItemClick(finalReport, position);
                }
            });
        }
    }

    /**
     * Redraws the row for one report, or does nothing when it is in neither list. Lookup uses
     * indexOf, so it depends on Report's equals.
     */
    public void notifyItemChanged(Report report) {
        int position = getPositionOfReport(report);
        if (position >= 0) {notifyItemChanged(position);}
    }

    /**
     * Chapter index i maps to i+1. Report index i maps to i+C+3 when chapter items exist and to
     * i+1 otherwise, so with C = 2, report index 1 gives 6. A report in neither list gives -1.
     */
    private int getPositionOfReport(Report report) {
        int positionReport = chapterLinkedReports.indexOf(report);
        if (positionReport >= 0) {
            positionReport = positionReport + 1;
        } else {
            positionReport = reportLinkedReports.indexOf(report);
            if (positionReport >= 0) {
                if (chapterLinkedReports.size() > 0){
                    /** Если есть элементы в обоих списках */
                    positionReport = positionReport + chapterLinkedReports.size() + 3;
                } else {
                    positionReport = positionReport + 1;
                }
            }
        }
        return  positionReport;
    }

    /**
     * Looks up the row's subviews once, when the holder is created, rather than on every bind.
     */
    static class ReportViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivReportType;
        private TextView tvReportTitle;
        private TextView tvReportIsNew;
        private TextView tvReportChief;

        public ReportViewHolder(View itemView) {
            super(itemView);
            ivReportType = (ImageView) itemView.findViewById(R.id.ivReportType);
            tvReportTitle = (TextView) itemView.findViewById(R.id.tvReportTitle);
            tvReportIsNew = (TextView) itemView.findViewById(R.id.tvReportIsNew);
            tvReportChief = (TextView) itemView.findViewById(R.id.tvReportChief);
        }
    }

    /**
     * Used for both the headers and the separator; setTitle finds R.id.title on each call and is
     * only called for header rows.
     */
    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }

        public void setTitle(String name) {
            ((TextView)itemView.findViewById(R.id.title)).setText(name);
        }
    }
}
