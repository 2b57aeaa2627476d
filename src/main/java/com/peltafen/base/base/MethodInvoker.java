package com.peltafen.base.base;

/**
 * Gọi tác vụ theo id
 */
public interface MethodInvoker {
    /**
     * Gọi đến các tác vụ.
     * @param actionId Các tác vụ có thể gọi
     * @param argument Tập giá trị đầu vào
     * @return Dữ liệu trả về nếu có
     */
    Object invoke(int actionId, Object... argument);
}
