// A small page bundle: a greeting and a tap counter that copies each count to the clipboard.
Picasso.controller({
  onLoad: function () { this.count = 0; },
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
    ] };
  }
});
