package com.peltafen.base.base;

import android.content.Intent;

/**
 * Callback nhận kết quả trả về của activity
 */
public interface ActivityResultCallback {
    /**
     * Kết quả mà activity khởi chạy intent trước đó trả về
     *
     * @param requestCode request code khi start intent
     * @param resultCode result code trả về
     * @param data Intent dữ liệu trả về
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
