package unnamed;

/**
 * Kind of a stored host. HostDao stores the ordinal, and callers read CompanyMinor, GateWay1 and
 * GateWay2 at keys 2, 3 and 4, so the order must stay.
 */
public enum HostType {
    Default,
    Company,
    CompanyMinor,
    GateWay1,
    GateWay2
}
