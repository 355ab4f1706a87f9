/*
 * Declares a pager model type that adds no members to IViewPagerModel.
 */
package com.velretra.tool.model;

import com.velretra.base.model.IViewPagerModel;

public interface WatermarkSearchModel extends IViewPagerModel {

}
