// Stand-in for the APK expansion downloader library's DownloaderServiceMarshaller (obfuscated name h).
package com.google.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class h {

    static final int MSG_REQUEST_PAUSE_DOWNLOAD = 2;
    static final int MSG_SET_DOWNLOAD_FLAGS = 3;
    static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 4;
    static final int MSG_REQUEST_CLIENT_UPDATE = 6;

    /** CreateProxy: an IDownloaderService that sends each call to the service's messenger. */
    public static n a(final Messenger serviceMessenger) {
        return new n() {
            private void send(int what, int arg, Object obj) {
                try {
                    // Arguments travel in arg1 and obj rather than in a Bundle as in the library's
                    // marshaller, so only this stub's own handler can read them.
                    serviceMessenger.send(Message.obtain(null, what, arg, 0, obj));
                } catch (RemoteException e) {
                    Log.e("DownloaderService", "cannot reach the download service", e);
                }
            }

            @Override
            public void a(Messenger clientMessenger) {
                send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
            }

            @Override
            public void a(int flags) {
                send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
            }

            @Override
            public void b_() {
                send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
            }

            @Override
            public void c_() {
                send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
            }
        };
    }

    /** CreateStub: the messenger that hands each proxy call to the service on the main thread. */
    public static Messenger a(final n service) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_REQUEST_CLIENT_UPDATE:
                    service.a((Messenger) msg.obj);
                    break;
                case MSG_SET_DOWNLOAD_FLAGS:
                    service.a(msg.arg1);
                    break;
                case MSG_REQUEST_PAUSE_DOWNLOAD:
                    service.b_();
                    break;
                case MSG_REQUEST_CONTINUE_DOWNLOAD:
                    service.c_();
                    break;
                }
            }
        });
    }
}
