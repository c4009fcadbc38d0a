/*
 * Immutable value pairing content with a lable; toString prints both under a fixed prefix.
 */
package app.login.model

data class LoginPayload(val content: String, val lable: String) {
    override fun toString(): String = "HSBXJSQS(content=$content, lable=$lable)"
}
