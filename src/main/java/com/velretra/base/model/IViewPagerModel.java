package com.velretra.base.model;

import app.common.mvp.IBaseModel;

/**
 * A screen that shows its pages in a pager.
 */
public interface IViewPagerModel extends IBaseModel {
}
