package ru.wellalix.ceoboard.ui.abstracts;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.enums.Importance;

/**
 * Предназначен для хранения статических методов, связанных с UI,
 * таких как отображение SnackBarov, расчет отступов и т.п.
 */
public class UiUtils {


    /**
     * Добавляет элементу верхний паддинг, равный высоте статус-бара, и увеличивает
     * его высоту на ту же величину.
     * Обычно используется для того, чтобы элемент находился под статус-баром, при этом
     * его содержимое не изменяло свои размеры, но элемент выглядел заполнившим.
     * @param activity - {@link Activity} в которой содержится вью
     * @param view - элемент, которому нужно добавить паддинг
     */
    public static void addStatusBarPaddingToView(Activity activity, View view) {
        final int statusBarHeight = getStatusBarHeight(activity);
        // Waits for layout so getHeight() is measured. The listener removes itself, so the change
        // is applied only once. Example: height 168 px and status bar 72 px give top padding 72
        // and height 240.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewGroup.LayoutParams params = view.getLayoutParams();

                // Replaces the existing top padding rather than adding to it.
                view.setPadding(view.getPaddingLeft(), statusBarHeight, view.getPaddingRight(), view.getPaddingBottom());
                params.height = view.getHeight() + statusBarHeight;

                view.setLayoutParams(params);
            }
        });

    }

    /**
     * Возвращает высоту статус-бара.
     * @param activity - {@link Activity}, из ресурсов которой берется высота
     * @return искомая высота или 0, если ресурс не найден.
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing.
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static Drawable getLinkedReportsIcon(Context context, boolean isLinkedReportsAvailable,
                                                boolean isFavorite) {
        // mutate() keeps the tint from changing other users of the same drawable. White means not
        // favourite, gray means favourite.
        Drawable drawable = DrawableCompat.wrap(context.getResources().getDrawable(R.drawable.link_icon));
        if (!isFavorite )
            DrawableCompat.setTint(drawable.mutate(), context.getResources().getColor(R.color.white));
        else
            DrawableCompat.setTint(drawable.mutate(), context.getResources().getColor(R.color.gray_icon));

        // 255 is opaque; 100 (about 39 %) marks the unavailable state.
        if (isLinkedReportsAvailable)
            drawable.setAlpha(255);
        else
            drawable.setAlpha(100);

        return drawable;
    }

    public static Drawable getChildrenMonitorIcon(Context context, boolean monitored) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_monitor_children).mutate();
        if (monitored)
            drawable.setAlpha(255);
        else
            drawable.setAlpha(100);

        return drawable;
    }

    /**
     * Отображает {@link Snackbar} с указанным текстом.
     * @param root - на чем должен отображаться {@link Snackbar}.
     * @param text - текст, который нужно отобразить.
     */
    public static void showSnackbar(View root, String text) {
        Snackbar snack = Snackbar.make(root, text, Snackbar.LENGTH_LONG);
        // Relies on the support library's snackbar_text id to force white text.
        TextView textView = (TextView) snack.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snack.show();
    }


    /**
     * Скрывает клавиатуру, если она открыта.
     * @param ctx - контекст, в котором находится окно.
     * @param windowToken - {@link View}, в которой фокус ввода.
     */
    public static void hideKeyBoard(Context ctx, View windowToken) {
        if (windowToken != null) {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken.getWindowToken(), 0);
        }
    }

    /**
     * Определяет, свернута ли тулбар для использования в методе
     * {@link AppBarLayout.OnOffsetChangedListener#onOffsetChanged(AppBarLayout, int)}
     * @param appBarLayout - тулбар
     * @param offset - выбранное смещение
     * @return true если свернулся, false если нет.
     */
    public static boolean isAppBarCollapsed(AppBarLayout appBarLayout, int offset) {
        int scrollRange = appBarLayout.getTotalScrollRange();
        // offset is 0 when expanded and grows more negative while collapsing. Only the full range
        // counts as collapsed.
        return -offset == scrollRange;
    }

    /**
     * Используется для прятания {@link FloatingActionButton} при
     * определенной скорости скролла.
     * @param fab - FAB, который нужно скрыть.
     * @param totalDy - скорость скролла, выше которой FAB
     *                должен скрыться, а ниже - показаться.
     * @return {@link RecyclerView.OnScrollListener}
     */
    public static RecyclerView.OnScrollListener getFabHider(final FloatingActionButton fab, final int totalDy) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // dy exactly equal to totalDy leaves the FAB as it is.
                if (dy > totalDy)
                    fab.hide();
                else if (dy < totalDy)
                    fab.show();
            }
        };
    }

    public static float getDensity(Context ctx) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return density;
    }

    public static int dpToPx(int dp) {
        // Uses system display metrics, not the context's, and truncates. Example: 3 dp at density
        // 2.625 gives 7.875, so 7 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        int pixels = (int) (dp * density);
        return pixels;
    }

    @ColorInt
    public static int getToolbarColorForImportance(Context context, Importance importance) {
        @ColorInt int toolbarColor = 0;
        // A null importance throws here, since switch unboxes the enum. A value not listed returns
        // 0.
        switch (importance) {
            case LOW:
                toolbarColor = context.getResources().getColor(R.color.dialog_grey_background);
                break;
            case NORMAL:
                toolbarColor = context.getResources().getColor(R.color.primary);
                break;
            case HIGH:
                toolbarColor = context.getResources().getColor(R.color.dialog_orange_background);
                break;
        }

        return toolbarColor;
    }

    @ColorInt
    public static int getStatusBarColor(Context context, @ColorInt int toolbarColor) {
        @ColorInt int statusBarColor;

        // The primary toolbar colour gets a fully transparent status bar.
        if (toolbarColor == context.getResources().getColor(R.color.primary)) {
            statusBarColor = context.getResources().getColor(R.color.transparent_full);
        } else {
            // Subtracts 0x10 from each of R, G and B while alpha stays the same, e.g. 0xFF808080
            // becomes 0xFF707070. This holds when every channel is at least 0x10; a lower channel
            // borrows from its neighbour.
            statusBarColor = toolbarColor - 0x101010;
        }

        return statusBarColor;

    }


}
