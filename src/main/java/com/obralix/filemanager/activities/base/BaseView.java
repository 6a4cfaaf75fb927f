package com.obralix.filemanager.activities.base;

/**
 * Marker type of the views that a BasePresenter drives.
 */
public interface BaseView {
}
