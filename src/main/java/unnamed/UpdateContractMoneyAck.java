package unnamed;

/**
 * ACK_UPDATE_CONTRACT_MONEY: whether the server took the contract amount.
 */
public class UpdateContractMoneyAck {
    @FieldIndex(index = 0)
    public boolean success;
}
