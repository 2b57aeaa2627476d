package unnamed;

/**
 * Event of type INFO, acknowledged with ACK_INFO.
 */
public class InfoMessage extends BaseEventSource
{
	@Override
	public BarcodeReader getType()
	{
		return BarcodeReader.INFO;
	}

	@Override
	public BarcodeReader getAckType()
	{
		return BarcodeReader.ACK_INFO;
	}
}
