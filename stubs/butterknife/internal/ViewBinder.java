// Stand-in for butterknife.internal.ViewBinder of ButterKnife 8.0 (not in the served 10.x runtime): the interface the $$ViewBinder classes implement.
package butterknife.internal;

import butterknife.Unbinder;

public interface ViewBinder<T> {
    Unbinder bind(Finder finder, T target, Object source);
}
