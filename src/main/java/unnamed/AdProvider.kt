/*
 * Ad providers, each paired with a lowercase label string.
 */
package unnamed

enum class AdProvider(val label: String) {
    GAM("gam"),
    ADMOB("admob")
}
