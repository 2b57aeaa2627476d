package unnamed;

/**
 * ACK_UPDATE_CONTRACT_MONEY: the server took the contract amount; no caller reads a field.
 */
public class UpdateContractMoneyAck {
}
