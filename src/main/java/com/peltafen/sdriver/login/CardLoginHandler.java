/*
 * Keeps the card data for a card-based login. The constructor rebuilds a card record from the RF
 * id stored in SessionPrefs, and only when that id is non-empty. handleEvent replaces it with the
 * card carried by an EVENT_INFO message and starts login when that card is valid. cancelCardRead
 * writes the held RF id back to SessionPrefs.
 */
package com.peltafen.sdriver.login;

import unnamed.CardData;
import unnamed.SessionPrefs;
import unnamed.TabletMessage;
import unnamed.TabletMessageType;
import unnamed.ToastUtil;
import unnamed.User;

public class CardLoginHandler {

    public LoginActivity activity;
    protected User user;
    protected CardData cardData;

    public CardLoginHandler(LoginActivity activity) {
        this.activity = activity;
        this.user = activity.getSession();
        if (!SessionPrefs.getRfId().isEmpty()) {
            cardData = new CardData();
            cardData.rfId = SessionPrefs.getRfId();
            cardData.language = user.language;
        }
    }

    public void handleEvent(TabletMessage msg) {
        if (msg.messageId == TabletMessageType.EVENT_INFO) {
            cardData = (CardData) msg.payload;
            // An invalid card is dropped, so cancelCardRead will not persist it.
            if (cardData.isValid()) {
                ToastUtil.showToastNoBackground(activity, "Đã nhận thông tin thẻ");
                activity.startLogin();
            } else {
                cardData = null;
                ToastUtil.showToastNoBackground(activity, "Lỗi: Nhận sai thông tin thẻ");
            }
        }
    }

    public void cancelCardRead() {
        CardData cardData = this.cardData;
        if (cardData != null) {
            SessionPrefs.setRfId(cardData.rfId);
        }
    }
}
