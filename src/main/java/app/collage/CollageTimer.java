package app.collage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.ads.core.RewardCallback;
import app.ads.reward.RewardManager;
import lib.core.tool.entity.TimeInfo;

/**
 * The app's time tick, which listeners hear with the stored server and membership time; and the
 * rewarded video that a screen shows for a reward.
 */
public class CollageTimer {
    private static final CollageTimer INSTANCE = new CollageTimer();
    private final List<TickListener> listeners = new ArrayList<>();

    public interface TickListener {
        void onTick(TimeInfo time);
    }

    public static CollageTimer get() {
        return INSTANCE;
    }

    public void addListener(TickListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TickListener listener) {
        listeners.remove(listener);
    }

    public void tick(TimeInfo time) {
        for (TickListener listener : new ArrayList<>(listeners)) {
            listener.onTick(time);
        }
    }

    /** Shows a rewarded video through the manager: onReward runs once it is earned, onFail (if any) when none shows. */
    public void showRewardAd(Activity activity, RewardManager manager, Runnable onReward, Runnable onFail) {
        manager.loadRewardAd(activity, new RewardCallback() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onError(int type, int code, String message) {
                if (onFail != null) {
                    onFail.run();
                }
            }

            @Override
            public void onShow(int type) {
            }

            @Override
            public void onVideoBarClick(int type) {
            }

            @Override
            public void onClose(int type) {
            }

            @Override
            public void onVerify(int type) {
                onReward.run();
            }

            @Override
            public boolean isDismissed() {
                return activity.isFinishing();
            }
        });
    }
}
