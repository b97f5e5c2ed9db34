package com.veldavio.campus.android.module.user;

import com.fasterxml.jackson.databind.JsonNode;
import com.veldavio.campus.android.AppTestCase;

/** What the account tests share: the texted code. */
abstract class UserTestCase extends AppTestCase {

    /** The validation code texted to this phone for this purpose, as the user reads the SMS. */
    static String smsCode(String phone, String type) {
        synchronized (backend) {
            JsonNode code = backend.object("validateCodes").get(phone + ":" + type);
            return code == null ? null : code.path("code").asText();
        }
    }
}
