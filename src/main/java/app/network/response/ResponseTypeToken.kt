/*
 * Captures the generic RspBase<JsonElement> type for Gson, which a plain class literal cannot
 * express.
 */
package app.network.response

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.obronix.nvwahttp.base.RspBase

class ResponseTypeToken : TypeToken<RspBase<JsonElement>>()
