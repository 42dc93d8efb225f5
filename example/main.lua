-- A Corona app's use of the plugin; README.md gives the command that runs it.
local facebook = require "plugin.spiralcode.facebook"

facebook.init({ autoLogAppEvents = true, advertiserIdCollection = false })
facebook.logEvent({ name = "start" })
facebook.logEvent({ name = "spent", value = 120 })
facebook.logEvent({ name = "level", params = { level = 3, hero = "knight" } })
facebook.logEvent({ name = "won", value = 2.5, params = { level = 3, hard = true } })
facebook.logPurchase({ value = 4.99, currency = "USD" })
facebook.logPurchase({ value = 0.99, currency = "EUR", params = { item = "sword" } })
print(pcall(facebook.logPurchase, { value = 1, currency = "dollars" }))
facebook.setLimitEventAndDataUsage(true)
facebook.getDeferredAppLinkData({ listener = function(event)
    for key, value in pairs(event) do print("fbapplink", key, value) end
end })
