// Page side of the app's BridgeWebView. Messages go to the app through the JavaScript interface
// "AndroidBridge"; the app answers through WebViewJavascriptBridge._handleMessageFromNative.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var handlers = {};
    var callbacks = {};
    var uniqueId = 1;
    var defaultHandler = null;

    function post(message) {
        window.AndroidBridge.send(JSON.stringify(message));
    }

    function callHandler(handlerName, data, callback) {
        var message = {handlerName: handlerName, data: data};
        if (callback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            callbacks[callbackId] = callback;
            message.callbackId = callbackId;
        }
        post(message);
    }

    window.WebViewJavascriptBridge = {
        init: function (handler) {
            defaultHandler = handler;
        },
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
        },
        callHandler: callHandler,
        send: function (data, callback) {
            callHandler(undefined, data, callback);
        },
        _handleMessageFromNative: function (json) {
            var message = JSON.parse(json);
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                if (callback) {
                    delete callbacks[message.responseId];
                    callback(message.responseData);
                }
                return;
            }
            var respond = function (responseData) {
                if (message.callbackId) {
                    post({responseId: message.callbackId, responseData: responseData});
                }
            };
            var handler = message.handlerName ? handlers[message.handlerName] : defaultHandler;
            if (handler) {
                handler(message.data, respond);
            }
        }
    };
    var event = document.createEvent('Events');
    event.initEvent('WebViewJavascriptBridgeReady');
    event.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(event);
})();
