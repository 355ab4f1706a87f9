/*
 * Base for presenters: it keeps the hosting Activity, a model of type IModelImp, a Handler, the
 * saved Bundle and a title in public fields that the setters fill. finish, getStringById and
 * getResources all go through activity, so setActivity must run before them. post, postDelayed and
 * removeCallbacks pass whichever handler is set to HandlerUtils. The lifecycle methods are empty
 * so subclasses override only the ones they need, and the static helpers test response wrappers
 * for a null or empty payload before a caller reads it.
 */
package app.base.presenter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import java.io.Serializable;
import java.util.List;

import app.net.model.PageResult;
import app.net.model.ResponseResult;
import app.common.mvp.IBaseModel;
import app.common.util.HandlerUtils;

public class BasePresenter<IModelImp extends IBaseModel>
{
    public Activity activity = null;
    public IModelImp model = null;
    public Bundle savedState = null;
    public Handler handler = null;
    /**
     * Empty until restoreState reads the "f_title" key; a bundle without that key leaves it empty,
     * not null.
     */
    public String title = "";

    /**
     * 设置{@link Activity}对象
     */
    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * 设置{@link Handler}对象
     */
    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    /**
     * 设置IModelImp接口的实现
     */
    public void setModel(IModelImp model)
    {
        this.model = model;
    }

    public void finish()
    {
        activity.finish();
    }

    public String getTitle()
    {
        return title;
    }

    public String getStringById(int id)
    {
        return activity.getResources().getString(id);
    }

    public void removeCallbacks()
    {
        HandlerUtils.removeCallbacks(handler);
    }

    public Resources getResources()
    {
        return activity.getResources();
    }

    /**
     * The screen this presenter serves.
     */
    public IModelImp getView()
    {
        return model;
    }

    /**
     * 通过{@link Handler}执行任务
     */
    public void post(Runnable task)
    {
        HandlerUtils.post(handler, task);
    }

    /**
     * 通过{@link Handler}延迟执行任务
     * 
     * @param delay
     *            延迟时间，单位毫秒
     */
    public void postDelayed(Runnable task, long delay)
    {
        HandlerUtils.postDelayed(handler, task, delay);
    }

    /**
     * 从{@link Bundle}中读取参数，如标题
     */
    public void restoreState(Bundle savedState)
    {
        // The bundle must not be null, since the next two lines call methods on it; it is kept in
        // savedState for later reads.
        this.savedState = savedState;
        // Setting the presenter's class loader lets Parcelable or Serializable values read later
        // from this bundle resolve this app's classes.
        this.savedState.setClassLoader(getClass().getClassLoader());
        title = this.savedState.getString("f_title", "");
    }

    public void onStart2()
    {

    }

    /** Reads the screen's arguments (never null), once the presenter is set up. */
    public void onArguments(Bundle arguments)
    {

    }

    /** The screen's views are made; runs before the screen fills them. */
    public void onCreate()
    {

    }

    /** The screen shows for the first time. */
    public void onLazyLoad()
    {

    }

    public void onResume()
    {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    public void onInit(Bundle extras)
    {

    }

    public void onDestroy()
    {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

    }

    public void onPause()
    {

    }

    /**
     * True only when the response, its page and the page's list all exist and the list has at
     * least one item; a page whose list holds zero items gives false.
     */
    public static <T> boolean hasPageList(ResponseResult<PageResult<T>> bean)
    {
        if (bean == null || bean.data == null || bean.data.list == null || bean.data.list.isEmpty())
        {
            return false;
        }
        return true;
    }

    /**
     * Same null checks as hasDataObject, but the payload type must be Serializable.
     */
    public static boolean hasData(ResponseResult<? extends Serializable> bean)
    {
        return bean != null && bean.data != null;
    }

    public static <T> boolean hasItems(PageResult<T> bean)
    {
        return bean != null && bean.list != null && !bean.list.isEmpty();
    }

    /**
     * Like hasPageList, for a response whose data is the list itself.
     */
    public static <T> boolean hasListData(ResponseResult<List<T>> bean)
    {
        if (bean == null || bean.data == null || bean.data.isEmpty())
        {
            return false;
        }
        return true;
    }

    public static <T> boolean isListNotEmpty(List<T> list)
    {
        return list != null && !list.isEmpty();
    }

    public static boolean hasDataObject(ResponseResult<? extends Object> bean)
    {
        return bean != null && bean.data != null;
    }

}
