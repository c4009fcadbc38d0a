/*
 * Data holders for backend and recognition replies and for the feedback request. They carry no
 * logic, and the scan screen formats the recognition replies into result text.
 */
package com.ajshd.lkisjf

import com.ocr.bean.WordsResultBean

/** Seal (text) recognition reply: the recognised lines. */
class SealIdentyResponse(val wordsResult: MutableList<WordsResultBean>)

/** Car recognition reply: candidate models, best first. */
class CarIdentyResponse(val result: List<Car>) {
    /**
     * The scan screen prints each car as its name, a space and its score, one car per line.
     */
    class Car(val name: String, val score: Double)
}

/** Landmark recognition reply. */
class LocationIdentyResponse(val result: Landmark) {
    class Landmark(val landmark: String)
}

/** Red wine recognition reply. */
class RedWineResponse(val result: Wine) {
    /**
     * Shown as the Chinese name and the color joined by a space.
     */
    class Wine(val wineNameCn: String, val color: String)
}

/** Stretch restore reply: the restored picture as Base64 PNG. */
class StretchRestoreResponse(val image: String)

/** Business licence recognition reply: field name -> recognised words. */
class BusinessLicenseResponse(val wordsResult: Map<String, WordsResultBean>)

/** Picture translation reply: the translated picture as Base64. */
class TranslationResponse(val pasteImg: String?)

/** Login reply. */
class LoginResponse(val token: String, val phone: String)

/** One agreement link of the backend's agreement list. */
class AgreementItem(val protocolType: Int, val protocolUrl: String)

/** Feedback sent to the backend. */
class FeedbackRequest {
    /**
     * All text fields start as null; a sender fills the ones it has.
     */
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType: Int = 0
}
