/*
 * Queues custom stats reports locally and uploads them through a lazily built Retrofit service.
 * reportCustom stores a payload, and once the store confirms, dispatchPending loads the pending
 * list and hands it to sendReport with a ReportCallback. sendReport tracks the list's dispatch
 * state around an asynchronous call, so a list is marked dispatched only on an HTTP success. The
 * service is a single instance shared by the whole process.
 */
package unnamed;

import android.content.Context;

import com.calldorado.network.db.CustomReportingList;
import com.calldorado.network.db.CustomReportingUtils;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ReportingClient {
    private static Retrofit retrofit;
    private static volatile ReportingService service;
    static final String TAG = "obX";

    /**
     * Double-checked locking on the volatile field builds the client once; the interceptor keeps
     * the context of the first caller, and contexts passed on later calls are not used.
     */
    public static ReportingService getService(Context context) {
        if (service == null) {
            synchronized (ReportingClient.class) {
                if (service == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl("https://adreporting-api.reporting.example")
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(new OkHttpClient.Builder()
                                    .addInterceptor(new RequestInterceptor(context))
                                    .build())
                            .build();
                    service = retrofit.create(ReportingService.class);
                }
            }
        }
        return service;
    }

    /**
     * Any exception thrown while adding the report is printed and swallowed, so the caller gets no
     * failure signal.
     */
    public static void reportCustom(Context context, StatsRequestPayload statsRequestPayload) {
        try {
            CustomReportingUtils.addReport(context, statsRequestPayload, obj -> {
                ReportingClient.dispatchPending(context);
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dispatchPending(final Context context) {
        CustomReportingUtils.getReports(context, obj -> {
            // Results of any other type, null included, are ignored and nothing is sent.
            if (obj instanceof CustomReportingList) {
                try {
                    ReportingClient.sendReport(context, (CustomReportingList) obj, new ReportCallback(context, (CustomReportingList) obj));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        });
    }

    // Marks the list as in dispatch; it goes back to available when sending fails.
    private static void sendReport(final Context context, final CustomReportingList customReportingList, final ReportResultListener reportResultListener) {
        customReportingList.setDispatchState(context, DispatchState.IN_DISPATCH);
        getService(context).sendReports(customReportingList).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Only a 2xx status counts as delivered; a status such as 500 reaches
                // onReportError with its code and message.
                if (response.isSuccessful()) {
                    customReportingList.setDispatchState(context, DispatchState.DISPATCHED);
                    ReportResultListener reportResultListener2 = reportResultListener;
                    if (reportResultListener2 != null) {
                        reportResultListener2.onReported(customReportingList);
                        return;
                    }
                    return;
                }
                customReportingList.setDispatchState(context, DispatchState.AVAILABLE);
                ReportResultListener reportResultListener3 = reportResultListener;
                if (reportResultListener3 != null) {
                    reportResultListener3.onReportError(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call call, Throwable th) {
                customReportingList.setDispatchState(context, DispatchState.AVAILABLE);
                ReportResultListener reportResultListener2 = reportResultListener;
                if (reportResultListener2 != null) {
                    // Code 0 marks a transport failure, where no HTTP status exists.
                    reportResultListener2.onReportError(0, "Failed to reach servers");
                }
                ClogLogger.error(ReportingClient.TAG, "onFailure: " + th.toString());
            }
        });
    }

    /**
     * Receives the outcome of one sendReport call; sendReport accepts null here and then only
     * updates the dispatch state.
     */
    interface ReportResultListener {
        void onReported(CustomReportingList customReportingList);

        void onReportError(int i, String str);
    }
}
