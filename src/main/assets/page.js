// The driver's page script, shared by newTab.html, newPon.html and A2270.html.
// The app pushes to the page through androidCallBack/androidLog; the page calls the app
// through jsFrontend (MainActivity.DemoJavaScriptInterface).

function showLine(kind, name, message) {
    var line = document.createElement('div');
    line.textContent = kind + ' ' + name + ': ' + message;
    document.getElementById('lines').appendChild(line);
}

function androidCallBack(name, message) {
    showLine('callBack', name, message);
}

function androidLog(name, message) {
    showLine('log', name, message);
}

// The action code goes as a string; the arguments, one a line, go as a string array,
// except for handleJsLogAction and handleJsLogIn, whose flag is the first line ("true" or not).
function sendAction() {
    var method = document.getElementById('method').value;
    var code = document.getElementById('code').value;
    var text = document.getElementById('args').value;
    var args = text === '' ? [] : text.split('\n');
    if (method === 'handleJsLogIn')
        jsFrontend.handleJsLogIn(args[0] === 'true');
    else if (method === 'handleJsLogAction')
        jsFrontend.handleJsLogAction(code, args[0] === 'true');
    else
        jsFrontend[method](code, args);
    showLine('sent', method + ' ' + code, args.join(' | '));
    return false;
}
