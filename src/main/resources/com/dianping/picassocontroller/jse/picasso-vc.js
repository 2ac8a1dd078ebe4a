// Script side of the view controller host: what a page bundle sees as `Picasso`.
// A bundle calls Picasso.controller({...}) once; the native host then calls the controller's
// dispatch* methods, asks for its layout (a tree of plain nodes) and hands back bridge results.
var __pcsHosts = {};
var __pcsLibs = {};
var __pcsLibCache = {};

function __pcsRegisterLib(name, source) {
  __pcsLibs[name] = source;
  delete __pcsLibCache[name];
}

function __pcsRequire(name) {
  if (!(name in __pcsLibCache)) {
    if (!(name in __pcsLibs)) throw new Error('module not registered: ' + name);
    var module = { exports: {} };
    new Function('module', 'exports', 'require', __pcsLibs[name])(module, module.exports, __pcsRequire);
    __pcsLibCache[name] = module.exports;
  }
  return __pcsLibCache[name];
}

var __pcsBase = {
  dispatchOnLoad: function () { if (this.onLoad) this.onLoad(); },
  dispatchOnAppear: function () { if (this.onAppear) this.onAppear(); },
  dispatchOnDisappear: function () { if (this.onDisappear) this.onDisappear(); },
  dispatchOnDestroy: function () { if (this.onDestroy) this.onDestroy(); },
  dispatchOnKeyboardStatusChanged: function (args) {
    if (this.onKeyboardStatusChanged) this.onKeyboardStatusChanged(args);
  },
  // Asks the host to lay the page out again (after state changes).
  needLayout: function () { __pcsNeedLayout(this.hostId); },
  // Sends a command to one of this controller's views (by its view id).
  sendViewCommand: function (viewId, command) { __pcsViewCommand(this.hostId, viewId, command); },
  // Sends a message to the native owner of the controller (OnReceiveMsgListener).
  sendMsg: function (msg) { __pcsSendMsg(this.hostId, msg); },
  addChildVC: function (vcId, def) {
    var child = __pcsMakeVC(this.__host, def);
    child.vcId = vcId;
    this.__host.children[vcId] = child;
    return child;
  }
};

function __pcsMakeVC(host, def) {
  var vc = Object.create(__pcsBase);
  for (var k in def) vc[k] = def[k];
  vc.__host = host;
  vc.hostId = host.id;
  vc.initData = host.initData;
  vc.width = host.dimension.width;
  vc.height = host.dimension.height;
  vc.extraData = host.dimension.extraData;
  return vc;
}

function __pcsCreate(hostId, initJSON, dimensionJSON, source) {
  var host = { id: hostId, vc: null, children: {}, callbacks: {}, handlers: {}, seq: 0,
               initData: JSON.parse(initJSON || '{}'), dimension: JSON.parse(dimensionJSON || '{}') };
  __pcsHosts[hostId] = host;
  var env = {
    controller: function (def) {
      host.vc = __pcsMakeVC(host, def);
      return host.vc;
    },
    // Calls a native bridge module; cb(data, event) gets the asynchronous results
    // (event 'success_complete', 'fail' or 'action'). Returns the module's direct result.
    call: function (module, method, args, cb) {
      var id = '';
      if (cb) { id = 'cb' + (++host.seq); host.callbacks[id] = cb; }
      return __pcsExec(hostId, module, method, args === undefined ? null : args, id);
    },
    require: __pcsRequire
  };
  new Function('Picasso', 'require', source)(env, __pcsRequire);
  if (!host.vc) throw new Error('the page script made no controller');
}

function __pcsVC(hostId, vcId) {
  var host = __pcsHosts[hostId];
  if (!host) return null;
  return vcId === undefined || vcId === null || vcId < 0 ? host.vc : host.children[vcId];
}

function __pcsInvoke(hostId, vcId, method, argsJSON) {
  var vc = __pcsVC(hostId, vcId);
  if (!vc || typeof vc[method] !== 'function') return null;
  var r = vc[method](argsJSON ? JSON.parse(argsJSON) : undefined);
  return r === undefined ? null : JSON.stringify(r);
}

// Lays the controller out: returns the node tree as JSON, with view ids, host id and the
// names of the actions each node handles filled in.
function __pcsModel(hostId, vcId) {
  var host = __pcsHosts[hostId];
  var vc = __pcsVC(hostId, vcId);
  if (!vc || typeof vc.layout !== 'function') return null;
  var root = vc.layout();
  if (!root) return null;
  var prefix = (vcId === undefined || vcId === null || vcId < 0) ? 'v' : 'c' + vcId + '-';
  var n = 0;
  // Nodes sit in subviews and in the other members of container nodes (items, sections, ...).
  // An action is named both ways ("pullDown" and "onPullDown"): wrappers use either.
  (function walk(node) {
    if (node.type) {
      if (!node.viewId) node.viewId = prefix + (n++);
      node.hostId = hostId;
      var actions = [];
      for (var k in node) {
        if (typeof node[k] === 'function' && /^on[A-Z]/.test(k)) {
          var action = k.charAt(2).toLowerCase() + k.substring(3);
          var handler = { vc: vc, fn: node[k] };
          host.handlers[node.viewId + '/' + action] = handler;
          host.handlers[node.viewId + '/' + k] = handler;
          actions.push(action, k);
          delete node[k];
        }
      }
      if (actions.length) node.actions = actions;
    }
    for (var m in node) {
      if (node[m] && typeof node[m] === 'object') walk(node[m]);
    }
  })(root);
  return JSON.stringify(root);
}

function __pcsViewEvent(hostId, viewId, action, paramsJSON) {
  var host = __pcsHosts[hostId];
  var h = host && host.handlers[viewId + '/' + action];
  if (h) h.fn.call(h.vc, paramsJSON ? JSON.parse(paramsJSON) : {});
}

function __pcsCallback(hostId, callbackId, dataJSON, event) {
  var host = __pcsHosts[hostId];
  var cb = host && host.callbacks[callbackId];
  if (!cb) return;
  if (event !== 'action') delete host.callbacks[callbackId];
  cb(dataJSON ? JSON.parse(dataJSON) : null, event);
}

function __pcsDestroy(hostId) {
  delete __pcsHosts[hostId];
}
