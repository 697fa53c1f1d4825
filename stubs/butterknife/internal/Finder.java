// Stand-in for butterknife.internal.Finder of ButterKnife 8.0 (not in the served 10.x runtime): only the members the $$ViewBinder classes call.
package butterknife.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Where a $$ViewBinder looks its views up: in a view, an activity or a dialog.
 */
public enum Finder {
    VIEW {
        @Override
        protected View findView(Object source, int id) {
            return ((View) source).findViewById(id);
        }

        @Override
        public Context getContext(Object source) {
            return ((View) source).getContext();
        }
    },
    ACTIVITY {
        @Override
        protected View findView(Object source, int id) {
            return ((Activity) source).findViewById(id);
        }

        @Override
        public Context getContext(Object source) {
            return (Activity) source;
        }
    },
    DIALOG {
        @Override
        protected View findView(Object source, int id) {
            return ((Dialog) source).findViewById(id);
        }

        @Override
        public Context getContext(Object source) {
            return ((Dialog) source).getContext();
        }
    };

    /**
     * 找不到视图时抛出 IllegalStateException，说明缺少的是哪个字段或方法。
     */
    public final View findRequiredView(Object source, int id, String who) {
        View view = findView(source, id);
        if (view == null) {
            String name = getContext(source).getResources().getResourceEntryName(id);
            throw new IllegalStateException("Required view '" + name + "' with ID " + id + " for " + who
                    + " was not found. If this view is optional add '@Nullable' (fields) or '@Optional'"
                    + " (methods) annotation.");
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    public final <T> T castView(View view, int id, String who) {
        return (T) view;
    }

    protected abstract View findView(Object source, int id);

    public abstract Context getContext(Object source);
}
