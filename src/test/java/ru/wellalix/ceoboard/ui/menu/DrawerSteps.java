package ru.wellalix.ceoboard.ui.menu;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import ru.wellalix.ceoboard.AppDriver;

/** Picks a drawer item as a user does, scrolling the drawer's list down when the item is below the screen. */
public final class DrawerSteps {

    private DrawerSteps() {
    }

    public static AppDriver drawer(AppDriver app, String text) {
        DrawerLayout layout = find(app.current().getWindow().getDecorView(), DrawerLayout.class);
        layout.openDrawer(Gravity.START, false);
        app.idle(200);
        if (app.findText(text) == null) {
            RecyclerView list = null;
            for (int i = 0; i < layout.getChildCount() && list == null; i++) {
                View child = layout.getChildAt(i);
                if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
                    list = find(child, RecyclerView.class);
                }
            }
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            app.idle(200);
        }
        return app.tap(text);
    }

    static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
