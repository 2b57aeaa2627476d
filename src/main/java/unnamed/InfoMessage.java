/*
 * Event message of type INFO, acknowledged with type ACK_INFO.
 */
package unnamed;

public class InfoMessage extends BaseEventSource
{
	@Override
	public TabletMessageType getType()
	{
		return TabletMessageType.INFO;
	}

	@Override
	public TabletMessageType getAckType()
	{
		return TabletMessageType.ACK_INFO;
	}
}
