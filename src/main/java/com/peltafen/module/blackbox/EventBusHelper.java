package com.peltafen.module.blackbox;

import org.greenrobot.eventbus.EventBus;

import unnamed.MessageEvent;
import unnamed.NotificationEvent;
import unnamed.ServiceEvent;
import unnamed.TabletMessage;

/**
 * Lớp tiện ích giúp đăng ký / hủy đăng ký và post sự kiện qua EventBus.
 */
public class EventBusHelper {

    /**
     * Đăng ký object làm subscriber nếu chưa đăng ký.
     */
    public static void registerSubscriber(Object subscriber) {
        // EventBus.register throws for an object that is already registered. The check makes
        // repeated calls do nothing.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    /**
     * Hủy đăng ký subscriber nếu đang đăng ký.
     */
    public static void unregisterSubscriber(Object subscriber) {
        // The check makes unregistering an object that is not registered a no-op.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /** Gửi event gói tin nhận được */
    public static void postPacketEvent(TabletMessage event) {
        // All post methods use the default bus. The parameter types only restrict what callers can
        // pass.
        EventBus.getDefault().post(event);
    }

    /** Gửi event gói tin gửi đi */
    public static void postMessageEvent(MessageEvent event) {
        EventBus.getDefault().post(event);
    }

    /** Gửi event cập nhật trạng thái kết nối blackBox */
    public static void postStatusEvent(BlackBoxStatus event) {
        EventBus.getDefault().post(event);
    }

    /** Gửi event yêu cầu service hoặc connection xử lý */
    public static void postCommandEvent(ServiceEvent event) {
        EventBus.getDefault().post(event);
    }

    /** Gửi event thông báo */
    public static void postNotificationEvent(NotificationEvent nTos) {
        EventBus.getDefault().post(nTos);
    }

}
