/*
 * A fragment base that adds thread helpers on the inherited handler and forwards loading and title
 * visibility to the presenter. runOnUiThread runs the task at once when called on the main thread
 * and posts it otherwise. The delayed helpers always post, after 250 ms for the short one and 500
 * ms for the long one.
 */
package app.ui.fragment;

import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import com.velretra.base.fragment.BaseFragment;

import app.base.presenter.TitlePresenter;
import app.common.util.HandlerUtils;

public abstract class BasePresenterFragment<Presenter extends TitlePresenter> extends BaseFragment<Presenter> {

    @Override
    public FragmentManager getChildManager() {
        return getChildFragmentManager();
    }

    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        HandlerUtils.post(handler, runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        HandlerUtils.postDelayed(handler, runnable, delay);
    }

    public void postWithShortDelay(Runnable runnable) {
        HandlerUtils.postDelayed(handler, runnable, 250L);
    }

    public void postWithLongDelay(Runnable runnable) {
        HandlerUtils.postDelayed(handler, runnable, 500L);
    }

    public void setLoadingVisible(boolean visible) {
        presenter.setHasLoading(visible);
    }

    public void setTitleVisible(boolean visible) {
        presenter.setHasTitle(visible);
    }
}
