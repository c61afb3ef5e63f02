/*
 * Binds a list of reports to rows showing the type icon, title, date with author, folder item
 * count and download state, followed by one extra footer row with a download-all button. Row
 * clicks go to the base adapter's listener and the download icon goes to the download listener. A
 * click on the swipe area toggles the report's read flag and then notifies the read listener. The
 * reportDownloading, reportDownloaded and error methods maintain a list of reports in progress.
 * Each change rebinds the affected row, and the footer is rebound only when the button's enabled
 * state would change.
 */
package ru.wellalix.ceoboard.ui.reports;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.enums.ReportType;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.SwipeToReadViewHolder;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class ReportsAdapter extends BaseAdapter<Report, RecyclerView.ViewHolder> {

    private static final int TYPE_REPORT = 1;
    private static final int TYPE_DOWNLOAD_ALL = 2;

    private OnItemClickListener<Report> onDownloadClickListener;
    private OnItemClickListener<Report> onReadClickListener;
    /**
     * Wrapped with Collections.synchronizedList, so individual add, remove and contains calls are
     * serialized.
     */
    private List<Report> downloadingReports;
    /**
     * Holds the download-all button's enabled state as of its last bind. It is compared against
     * the in-progress list to decide whether the footer needs rebinding.
     */
    private boolean isDownloadAllEnabled = false;
    private View.OnClickListener onDownloadAllClickListener;

    public ReportsAdapter(OnItemClickListener<Report> listener,
                          OnItemClickListener<Report> downloadListener,
                          View.OnClickListener onDownloadAllClickListener,
                          OnItemClickListener<Report> onReadClickListener) {
        super(listener);
        this.onDownloadClickListener = downloadListener;
        this.onDownloadAllClickListener = onDownloadAllClickListener;
        downloadingReports = Collections.synchronizedList(new ArrayList<>());
        this.onReadClickListener = onReadClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_DOWNLOAD_ALL) {
            holder = new DownloadReportsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.download_reports_button, parent, false));
        } else {
            View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report, parent, false);
            holder = new ReportViewHolder(itemview);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // One more than the report count, for the footer row. Three reports give four rows with
        // the footer at position 3, and an empty list still shows the footer.
        return getList().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getList().size() ? TYPE_DOWNLOAD_ALL : TYPE_REPORT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DownloadReportsViewHolder) {
            // INVISIBLE keeps the footer's space even when only folders or downloaded reports are
            // listed.
            holder.itemView.setVisibility(isShowDownloadAllButton() ? View.VISIBLE : View.INVISIBLE);
            // The button is enabled only while no download is in progress, and the value is stored
            // for the later comparisons.
            isDownloadAllEnabled = downloadingReports.isEmpty();
            ((DownloadReportsViewHolder) holder).downloadButton.setOnClickListener(onDownloadAllClickListener);
            ((DownloadReportsViewHolder) holder).downloadButton.setEnabled(isDownloadAllEnabled);
        } else {

            final ReportViewHolder reportViewHolder = (ReportViewHolder) holder;

            // The listeners capture the bound position, so they act on whatever item sits at that
            // index when clicked.
            reportViewHolder.ivReportDownload.setOnClickListener(v -> onDownloadClickListener.onItemClick(getItemAt(position), position));

            reportViewHolder.getMainContainer().setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onItemClick(getItemAt(position), position);
                }
            });
            reportViewHolder.getSwipeContainer().setOnClickListener(v -> {
                // Flips the model's read flag, closes the swipe panel and rebinds the row before
                // the read listener receives the item.
                getItemAt(position).setRead(!getItemAt(position).isRead());
                reportViewHolder.getSwipeLayout().close(true);
                notifyItemChanged(position);
                if (onReadClickListener != null) {
                    onReadClickListener.onItemClick(getItemAt(position), position);
                }
            });

            Report report = getItemAt(position);
            // A missing type or a zero icon resource clears the icon, so a recycled row does not
            // keep the previous one.
            if (report.getType() != null && report.getType().getIconRes() != 0) {
                reportViewHolder.ivReportType.setImageResource(report.getType().getIconRes());
            } else {
                reportViewHolder.ivReportType.setImageDrawable(null);
            }

            if (report.getType() == ReportType.FOLDER) reportViewHolder.tvReportTitle.setMaxLines(2);
            else reportViewHolder.tvReportTitle.setMaxLines(1);
            reportViewHolder.tvReportTitle.setText(report.getTitle());

            String authors = "";
            // A non-folder report uses the author object's name. Otherwise, or when that object is
            // absent, the stored author text is used if it is non-empty.
            if (report.getAuthorObject() != null && report.getType() != ReportType.FOLDER)
                authors = report.getAuthorObject().getFirstLastName();
            else if (report.getAuthor_info_bd() != null && !report.getAuthor_info_bd().isEmpty())
                authors = report.getAuthor_info_bd();
            // updatedAt is in seconds and is converted to milliseconds. The author part is
            // appended after " | " only when present, so a folder without author text shows the
            // date alone.
            String dateAndAuthor = Utils.formatDateForList(report.getUpdatedAt() * 1000L) + (authors.equals("") ? "" : " | " + authors);
            reportViewHolder.tvReportDateandChief.setText(dateAndAuthor);

            if (report.getType() == ReportType.FOLDER) {
                reportViewHolder.tvCount.setVisibility(View.VISIBLE);
                // A count of zero leaves the text empty. Folders cannot be swiped.
                reportViewHolder.tvCount.setText(report.getCountItems() == 0 ? "" : String.valueOf(report.getCountItems()));
                reportViewHolder.setSwipable(false);
            } else {
                reportViewHolder.tvCount.setVisibility(View.GONE);
                reportViewHolder.setSwipable(true);
            }

            // A report in progress shows the progress bar instead of the download icon. Otherwise
            // the icon appears only for non-folder reports that are not yet downloaded.
            if (downloadingReports.contains(report)) {
                reportViewHolder.pbReportDownloading.setVisibility(View.VISIBLE);
                reportViewHolder.ivReportDownload.setVisibility(View.GONE);
            } else {
                reportViewHolder.pbReportDownloading.setVisibility(View.GONE);
                reportViewHolder.ivReportDownload.setVisibility(report.isDownloaded() || report.getType() == ReportType.FOLDER ? View.GONE : View.VISIBLE);
            }

            if (report.getType() == ReportType.FOLDER) {
                // For folders the model's read flag is overwritten on each bind with the inverse
                // of isReadInFolder, before the styling below reads it.
                report.setRead(!report.isReadInFolder());
            }

            // Unread rows use the bold asset font and the new color for the count, while read rows
            // use the light system font. The date line keeps the same color in both cases.
            Typeface typeface = Typeface.createFromAsset(reportViewHolder.itemView.getContext().getAssets(), "roboto_bold.ttf");
            if (report.isRead()) {
                reportViewHolder.tvCount.setTextColor(reportViewHolder.tvCount.getResources().getColor(R.color.text_is_not_new));
                reportViewHolder.tvReportTitle.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                reportViewHolder.tvReportDateandChief.setTextColor(reportViewHolder.tvReportDateandChief.getResources().getColor(R.color.text_is_not_new));
                reportViewHolder.tvReportDateandChief.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                reportViewHolder.tvCount.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            } else {
                reportViewHolder.tvCount.setTextColor(reportViewHolder.tvCount.getResources().getColor(R.color.text_is_new));
                reportViewHolder.tvReportTitle.setTypeface(typeface);
                reportViewHolder.tvReportDateandChief.setTextColor(reportViewHolder.tvReportDateandChief.getResources().getColor(R.color.text_is_not_new));
                reportViewHolder.tvReportDateandChief.setTypeface(typeface);
                reportViewHolder.tvCount.setTypeface(typeface);
            }
        }
    }

    public void notifyItemChanged(Report report) {
        // Uses indexOf, so matching follows Report.equals. A report that is not in the list gives
        // -1 and triggers no update.
        int position = mList.indexOf(report);
        if (position >= 0 && position < mList.size()) {
            notifyItemChanged(position);
        }
    }

    private boolean isShowDownloadAllButton() {
        boolean isShowDownloadAll = false;
        // Returns true as soon as one non-folder report is not downloaded; an empty list or a list
        // of only folders gives false.
        for (Report report : getList()) {
            if (report.getType() != ReportType.FOLDER && !report.isDownloaded()) {
                isShowDownloadAll = true;
                break;
            }
        }
        return isShowDownloadAll;
    }

    static private class DownloadReportsViewHolder extends RecyclerView.ViewHolder {

        private Button downloadButton;

        public DownloadReportsViewHolder(View itemView) {
            super(itemView);
            downloadButton = (Button) itemView.findViewById(R.id.btnDownloadReports);
        }
    }

    static private class ReportViewHolder extends SwipeToReadViewHolder {

        private ImageView ivReportType;
        private ImageView ivReportDownload;
        private ProgressBar pbReportDownloading;
        private TextView tvReportTitle;
        private TextView tvReportDateandChief;
        private TextView tvCount;
        private View itemView;

        public ReportViewHolder(View itemView) {
            super(itemView, false);
            this.itemView = itemView;
            ivReportType = (ImageView) itemView.findViewById(R.id.ivReportType);
            ivReportDownload = (ImageView) itemView.findViewById(R.id.ivReportDownload);
            pbReportDownloading = (ProgressBar) itemView.findViewById(R.id.pbReportDownloading);
            tvReportTitle = (TextView) itemView.findViewById(R.id.tvReportTitle);
            tvReportDateandChief = (TextView) itemView.findViewById(R.id.tvReportDateAndChief);
            tvCount = (TextView)itemView.findViewById(R.id.tvCount);
        }
    }

    void reportDownloading(Report report) {
        downloadingReports.add(report);
        notifyItemChanged(report);
        // Example: with nothing in progress the button was bound as enabled. After the first add,
        // isEmpty() is false, which differs, so the footer is rebound as disabled; a second add
        // finds the values equal and skips it.
        if (downloadingReports.isEmpty() != isDownloadAllEnabled) {
            notifyItemChanged(getList().size());
        }
    }

    void reportDownloadingError(Report report) {
        downloadingReports.remove(report);
        notifyItemChanged(report);
        if (downloadingReports.isEmpty() != isDownloadAllEnabled) {
            notifyItemChanged(getList().size());
        }
    }

    /**
     * The report leaves the in-progress list, and the footer is rebound once the last one
     * finishes, which enables the button again.
     */
    void reportDownloaded(Report report) {
        downloadingReports.remove(report);
        notifyItemChanged(report);
        if (downloadingReports.isEmpty() != isDownloadAllEnabled) {
            notifyItemChanged(getList().size());
        }
    }

    /**
     * Rebinds the row so it shows the model's current read state again.
     */
    void reportReadError(Report report) {
        notifyItemChanged(report);
    }

    /**
     * Drops every in-progress entry and rebinds all rows, including the footer, so the button
     * becomes enabled.
     */
    void reportsDownloadingError() {
        downloadingReports.clear();
        notifyDataSetChanged();
    }

}
