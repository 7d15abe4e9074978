package com.cynoza.dangdut.remix.asyik.terbaru;

final class Audio239577$18 implements Runnable {
    final Audio239577 outer;
    final AudioItem item;

    Audio239577$18(Audio239577 ctx, AudioItem item) {
        this.outer = ctx;
        this.item = item;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audio239577.access$5100(this.outer);
        Audio239577.access$5300(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoYear = "";
        this.outer.infoShoutcast = "";
        this.outer.infoDescription = this.item.description;
        Audio239577.access$4900(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
