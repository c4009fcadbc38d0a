package core.validation.checks

/** True for a mainland China mobile number: 11 digits, starting 13 to 19. */
fun isValidPhone(phone: String): Boolean = Regex("1[3-9]\\d{9}").matches(phone)
