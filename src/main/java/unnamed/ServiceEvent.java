package unnamed;

public class ServiceEvent {
    public ServiceAction type;
    public Object data;

    public ServiceEvent(ServiceAction type, Object data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Leaves data null.
     */
    public ServiceEvent(ServiceAction type) {
        this.type = type;
    }

    public enum ServiceAction {
        NONE,
        /**
         * Placed ahead of the others as the initial action.
         */
        START_CONNECTION,// khởi tạo trạng thái kết nối
        RESTART_WORKING,// reset tức là đóng kết nối và mở lại kết nối bluetooth
        STOP_SERVICE,
        ACTIVITY_DESTROY,
        ENABLE_BLUETOOTH,
        CHECK_CONNECTION
    }
}
