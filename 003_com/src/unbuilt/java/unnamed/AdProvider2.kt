/*
 * Pairs each ad provider with its lowercase string value.
 */
package unnamed

enum class AdProvider2(val value: String) {
    GAM("gam"),
    ADMOB("admob")
}
