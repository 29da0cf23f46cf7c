/*
 * Result listener for one dispatch of stored reports: on success it deletes the list captured at
 * construction, not the one passed in, and on error it only logs, leaving the stored reports in
 * place.
 */
package unnamed;

import android.content.Context;

import com.calldorado.network.db.CustomReportingList;
import com.calldorado.network.db.CustomReportingUtils;

class ReportCallback implements ReportingClient.ReportResultListener {

    final Context context;
    final CustomReportingList reportingList;

    ReportCallback(Context context, CustomReportingList customReportingList) {
        this.context = context;
        this.reportingList = customReportingList;
    }

    @Override
    public void onReported(CustomReportingList customReportingList) {
        ClogLogger.info(ReportingClient.TAG, "onSuccess: list is " + customReportingList.toString());
        CustomReportingUtils.removeReports(this.context, this.reportingList, obj -> null);
    }

    @Override
    public void onReportError(int i, String str) {
        ClogLogger.error(ReportingClient.TAG, "onFail: response code = " + i + ", message = " + str);
    }
}
