// @dp/picasso-module: the script library that module scripts load with require('@dp/picasso-module').
// module(def) makes a module controller's definition: it keeps what the module hosts hand the
// controller (setPMExtraInfo: the page's arguments; setPMModuleName: the module's key) as
// this.extraInfo and this.moduleName; def's own members come on top.
exports.module = function (def) {
  var vc = {
    extraInfo: {},
    moduleName: '',
    setPMExtraInfo: function (info) { this.extraInfo = info || {}; },
    setPMModuleName: function (args) { this.moduleName = (args && args.moduleName) || ''; }
  };
  for (var k in def) vc[k] = def[k];
  return vc;
};
