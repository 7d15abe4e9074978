package com.cynoza.dangdut.remix.asyik.terbaru;

final class Audio239577$17 implements TrackInfoListener {
    final Audio239577 outer;
    final AudioItem item;

    Audio239577$17(Audio239577 ctx, AudioItem item) {
        this.outer = ctx;
        this.item = item;
    }

    @Override
    public final void onResult(TrackInfo ti) {
        // Dismisses dialog 3 before showing dialog 2 with the track details.
        this.outer.removeDialog(3);
        Audio239577.access$5100(this.outer);
        this.outer.infoTitle = this.item.title;
        if (ti != null) {
            this.outer.infoArtist = ti.artist;
            this.outer.infoAlbum = ti.album;
            this.outer.infoYear = ti.year;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoYear = "";
        }
        this.outer.infoShoutcast = "";
        this.outer.infoDescription = this.item.description;
        Audio239577.access$4900(this.outer);
        this.outer.showingTrackInfo = true;
        Audio239577.access$5300(this.outer);
        this.outer.showDialog(2);
    }
}
