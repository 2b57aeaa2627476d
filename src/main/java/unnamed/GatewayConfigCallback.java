/*
 * Callback that ignores the result it gets and starts fetchGateway2Config with the context,
 * callback and values it was built with.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

public final class GatewayConfigCallback implements ResultCallback {
    public final Context cnt;
    public final ResultCallback rsp;
    public final SparseArray values;

    public GatewayConfigCallback(Context cnt,ResultCallback rsp,SparseArray values) {
        super();
        this.cnt = cnt;
        this.rsp = rsp;
        this.values = values;
    }
    @Override
    public final void onResult(Object code,Object response) {
        GatewayConfigHelper.fetchGateway2Config(this.cnt,this.rsp,this.values);
    }
}
