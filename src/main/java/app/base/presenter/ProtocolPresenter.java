/*
 * Tracks running protocol requests and a refresh flag for its subclasses. requestProtocol gives
 * each protocol the activity and listener before executing it, then records it so cancelProtocols
 * can cancel every recorded one and empty the list.
 */
package app.base.presenter;

import app.common.mvp.IBaseModel;
import app.base.core.protocol.api.ProtocolBase;
import app.base.core.protocol.api.ProtocolListener;

import java.util.ArrayList;
import java.util.List;

public class ProtocolPresenter<IModelImp extends IBaseModel> extends DelegatePresenter<IModelImp>
{

    public boolean refreshing = false;
    public boolean canRefresh = false;
    public List<ProtocolBase> protocols = new ArrayList<>();

    public static <T> boolean isListNotEmpty(List<T> list)
    {
        return list != null && !list.isEmpty();
    }

    public void cancelProtocols()
    {
        if (protocols != null)
        {
            for (ProtocolBase each : protocols)
            {
                each.cancel(true);
            }
            protocols.clear();
        }
    }

    public void startRefresh()
    {
        // The flag is set before refresh2 so that callbacks from the request started there see a
        // refresh in progress.
        refreshing = true;
        refresh2();
    }

    public boolean isRefreshing()
    {
        return refreshing;
    }

    public void refresh2()
    {
        if (isRefreshEnabled())
        {
            doRefresh();
        }
    }

    /**
     * Off by default, which makes refresh2 do nothing; a subclass must return true here and
     * override doRefresh for refresh2 to load anything.
     */
    public boolean isRefreshEnabled()
    {
        return false;
    }

    public void doRefresh()
    {
    }

    public <T> void requestProtocol(ProtocolBase<T> protocol, ProtocolListener<T> listener)
    {
        protocol.setActivity(activity);
        protocol.setListener(listener);
        protocol.execute();
        protocols.add(protocol);
    }

    public void setCanRefresh(boolean canRefresh)
    {
        this.canRefresh = canRefresh;
    }

    public void onRefreshStart()
    {
    }
}
