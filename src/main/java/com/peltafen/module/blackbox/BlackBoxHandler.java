package com.peltafen.module.blackbox;

import android.content.Intent;

import unnamed.BaseEventSource;
import unnamed.ServiceEvent;

/**
 * Interface định nghĩa các chức năng xử lý kết nối hộp đen (BlackBox).
 * Các lớp connection cụ thể như BluetoothLeService hoặc TcpBlackBoxConnection
 * triển khai logic riêng nhưng vẫn tương thích với BlackBoxService chung.
 */
public interface BlackBoxHandler {

    /**
     * Khởi tạo kết nối từ Intent nhận được khi service khởi động.
     */
    int handleIntent(Intent intent);

    /**
     * BlackBoxService does not call this. It routes commands through handleEvent and outgoing data
     * through sendMessage.
     */
    void handleCommand(int id, Object object);
    /**
     * Xử lý sự kiện từ EventBus mà service không tự xử lý.
     */
    void handleEvent(ServiceEvent command);

    /**
     * Gọi khi task của ứng dụng bị xóa (vuốt tắt khỏi recent apps).
     */
    void handleTaskRemoved(Intent rootIntent);

    /**
     * Gọi khi service bị hủy.
     */
    void onDestroy();
    /**
     * Gửi thông điệp đến hộp đen.
     */
    void sendMessage(BaseEventSource message);
}
