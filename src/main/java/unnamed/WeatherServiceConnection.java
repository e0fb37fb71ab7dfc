/*
 * Binds the weather protocol service to the helper. On connect it stores the service, loads the
 * saved key from "key.dat" and initializes the service. If initialization fails, it broadcasts the
 * init-fail action that BaseWeatherReceiver routes to iWeatherInitFail. If it succeeds, it starts
 * device search and, when a key is already exchanged, also starts the wait for a new device. On
 * disconnect the stored service becomes null, which the receiver and tasks check before using it.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralvinor.bleframework.iWeatherProtocolService;
import com.quarolio.rpt.utils.AppPref;
import com.quarolio.rpt.utils.IWeatherHelper;

public final class WeatherServiceConnection implements ServiceConnection{
    final IWeatherHelper helper;

    public WeatherServiceConnection(IWeatherHelper helper) {
        this.helper = helper;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.helper.logMessage("IServiceConnection connected");
        // The binder is cast to the service's own LocalBinder, so this only works for a binding
        // within the same process.
        IWeatherHelper.setProtocolService(this.helper, (iWeatherProtocolService) ((iWeatherProtocolService.LocalBinder)iBinder).getService());
        // The key is loaded before initialize runs and before mIsKeyExchanged is read below.
        IWeatherHelper.getProtocolService(this.helper).loadKeyFromDisk("key.dat");

        if(AppPref.getLastBleName() != null){
            this.helper.logMessage(AppPref.getLastBleName());
            this.helper.logMessage(AppPref.getLastBleAddress());
        }
        if(!IWeatherHelper.getProtocolService(this.helper).initialize()){
            IWeatherHelper.sendBroadcastAction(this.helper, IWeatherHelper.ACTION_IWEATHER_SERVICE_INIT_FAIL);
        }
        else{
            this.helper.logMessage("iWeather Search "+IWeatherHelper.getProtocolService(this.helper).mPeripheralScanning);
            this.helper.startSearchDevice();

            // Only with an exchanged key does the new-device wait start alongside the search.
            if(IWeatherHelper.getProtocolService(this.helper).mIsKeyExchanged){
                this.helper.logMessage("if last ble name stored , start wait for new device");
                this.helper.startWaitNewDeviceFound();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.helper.logMessage("onServiceDisconnected");
        IWeatherHelper.setProtocolService(this.helper, null);
    }

}
