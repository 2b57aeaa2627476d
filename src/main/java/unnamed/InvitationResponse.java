/*
 * Reply to a request. requestId is encoded first and doubles as the identity from getId, and the
 * accept or decline decision is encoded second.
 */
package unnamed;

import android.renderscript.Element;

public class InvitationResponse implements Identifiable {

	@FieldIndex(index = 0)
	public String requestId;

	@FieldIndex(index = 1)
	public Decision response;

	@FieldLength(length = Element.DataType.SIGNED_8)
	public enum Decision {
		ACCEPT, DECLINE
	}

	@Override
	public String getId() {
		return requestId;
	}

}
