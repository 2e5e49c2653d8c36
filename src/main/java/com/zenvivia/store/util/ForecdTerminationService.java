package com.zenvivia.store.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 최근 앱 목록에서 앱을 지웠을 때 앱이 실행 중이 아님을 기록하고 종료한다.
 */
public class ForecdTerminationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started and never bound; null refuses binding.
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // The flag is saved before the service stops itself.
        AppUtils.savePreference(this, "isRunningYn", "N");
        stopSelf();
    }
}
