/*
 * Marker view type for the storage screen that adds nothing to BaseView.
 */
package com.obralix.filemanager.activities.storage;

import com.obralix.filemanager.activities.base.BaseView;

public interface StorageView extends BaseView {
}
