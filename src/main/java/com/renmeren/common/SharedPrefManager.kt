/*
 * Saves and reads the Shazam token in the app's private "pref" SharedPreferences file, reached
 * through the application object.
 */
package com.renmeren.common

import android.content.Context
import android.content.SharedPreferences

class SharedPrefManager {

    companion object {
        const val SHAZAM_TOKEN = "shazam_token"
        private fun getSharedPreferences(): SharedPreferences {
            return RoseApp.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE)
        }

        fun setShazamToken(pValue: String){
            val editor = getSharedPreferences().edit()
            Logs.d("ShazamSearchService", ">>>  setShazamToken () !!! ")
            editor.putString(SHAZAM_TOKEN, pValue)
            // commit writes synchronously, so the token is stored before setShazamToken returns.
            editor.commit()
        }
        /**
         * Returns an empty string when no token has been saved.
         */
        fun getShazamToken(): String = getSharedPreferences().getString(SHAZAM_TOKEN, "")!!

    }
}
