// A page that shows the box's loading mask while it loads, and on a tap an error mask whose tap
// retries.
Picasso.controller({
  onLoad: function () { this.retries = 0; Picasso.call('VCMaskModule', 'showLoading', { show: true }); },
  layout: function () {
    var self = this;
    return { type: 'group', width: this.width, height: 100, subviews: [
      { type: 'text', tag: 'page', x: 0, y: 0, width: 200, height: 30, text: 'retries ' + this.retries,
        onClick: function () {
          Picasso.call('VCMaskModule', 'showError', {}, function () { self.retries++; self.needLayout(); });
        } }
    ] };
  }
});
