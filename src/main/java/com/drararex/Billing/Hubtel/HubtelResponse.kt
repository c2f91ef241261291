/*
 * Mutable holder for a Hubtel reply's main JSON, code and data, all null until assigned.
 */
package com.drararex.Billing.Hubtel

import org.json.JSONObject

class HubtelResponse : Response(){
    var main: JSONObject? = null
    var code: String? = null
    var data: JSONObject? = null
}
