// Stand-in for the APK expansion downloader library's DownloaderClientMarshaller (obfuscated name c); the download service runs in the app's process.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class c {

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    static final int MSG_ONDOWNLOADPROGRESS = 11;
    static final int MSG_ONSERVICECONNECTED = 12;

    /** Messenger of each download service of the running application, by service class. */
    private static final Map<Class<?>, Messenger> services = new HashMap<Class<?>, Messenger>();
    private static Context servicesContext;

    private static Messenger service(Context context, Class<?> serviceClass) {
        Context application = context.getApplicationContext();
        if (application != servicesContext) {
            services.clear();
            servicesContext = application;
        }
        return services.get(serviceClass);
    }

    /**
     * startDownloadServiceIfRequired: 0 when the expansion file is already in place, otherwise
     * starts (or continues) the service and answers DOWNLOAD_REQUIRED.
     */
    public static int a(Context context, PendingIntent notificationClient, Class<?> serviceClass) throws NameNotFoundException {
        // This check is only that the main expansion file is present, and notificationClient is
        // ignored; the library also consults its download records and can answer
        // LVL_CHECK_REQUIRED, which this stub never returns.
        if (l.a(context).isFile()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        synchronized (services) {
            Messenger running = service(context, serviceClass);
            if (running == null) {
                try {
                    // Builds the service in this process through a Context constructor, where the
                    // library starts it as an Android service with an intent.
                    n service = (n) serviceClass.getConstructor(Context.class).newInstance(servicesContext);
                    running = h.a(service);
                    services.put(serviceClass, running);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("cannot start " + serviceClass.getName(), e);
                }
            }
            h.a(running).c_();
        }
        return DOWNLOAD_REQUIRED;
    }

    /** CreateStub: the client's side, handing the service's reports to the client on the main thread. */
    public static o a(final m client, final Class<?> serviceClass) {
        return new o() {
            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case MSG_ONDOWNLOADSTATE_CHANGED:
                        client.a(msg.arg1);
                        break;
                    case MSG_ONDOWNLOADPROGRESS:
                        client.a((DownloadProgressInfo) msg.obj);
                        break;
                    case MSG_ONSERVICECONNECTED:
                        client.a((Messenger) msg.obj);
                        break;
                    }
                }
            });

            @Override
            public Messenger a() {
                return messenger;
            }

            @Override
            public void a(Context context) {
                Messenger service;
                synchronized (services) {
                    service = service(context, serviceClass);
                }
                // With no service started here, connect only logs, where the library's stub binds
                // to the service.
                if (service == null) {
                    Log.w("DownloaderClient", "no running " + serviceClass.getName());
                    return;
                }
                try {
                    messenger.send(Message.obtain(null, MSG_ONSERVICECONNECTED, service));
                } catch (RemoteException e) {
                    Log.e("DownloaderClient", "cannot reach the client", e);
                }
            }
        };
    }

    /** Sends a state change to a client's messenger. */
    public static void a(Messenger client, int newState) throws RemoteException {
        client.send(Message.obtain(null, MSG_ONDOWNLOADSTATE_CHANGED, newState, 0));
    }

    /** Sends progress to a client's messenger. */
    public static void a(Messenger client, DownloadProgressInfo progress) throws RemoteException {
        client.send(Message.obtain(null, MSG_ONDOWNLOADPROGRESS, progress));
    }
}
