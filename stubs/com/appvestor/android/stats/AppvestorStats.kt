// Stand-in for the appvestor stats library's AppvestorStats (not served). It sends nothing itself:
// CalldoradoStats hands every event to the SDK's own stats path, so there is nothing to set up.
package com.appvestor.android.stats

import android.app.Application

object AppvestorStats {
    fun initialise(application: Application, accountId: String?, appId: String?) {
    }
}
