// A small page bundle: a greeting, a tap counter that copies each count to the clipboard, and
// the soft keyboard's height.
Picasso.controller({
  onLoad: function () { this.count = 0; this.keyboard = 0; },
  onKeyboardStatusChanged: function (args) { this.keyboard = args.height; this.needLayout(); },
  layout: function () {
    var self = this;
    return { type: 'group', width: this.width, height: 200, subviews: [
      { type: 'text', tag: 'title', x: 10, y: 10, width: 200, height: 30, text: 'Hello ' + this.initData.name },
      { type: 'text', tag: 'count', x: 10, y: 50, width: 200, height: 30, text: 'taps: ' + this.count,
        onClick: function () {
          self.count++;
          Picasso.call('clipboardManager', 'copyToClipboard', { content: 'taps ' + self.count });
          self.needLayout();
        } }
      ,
      { type: 'text', tag: 'keyboard', x: 10, y: 90, width: 200, height: 30, text: 'keyboard ' + this.keyboard }
    ] };
  }
});
