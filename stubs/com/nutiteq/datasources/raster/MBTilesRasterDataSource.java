// Stand-in for the nutiteq map SDK's offline tile source: checks that the file opens, reads no tiles.
package com.nutiteq.datasources.raster;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.nutiteq.projections.Projection;
import com.nutiteq.rasterdatasources.RasterDataSource;

import java.io.IOException;

public class MBTilesRasterDataSource implements RasterDataSource {

    private final Projection projection;
    private final String path;

    /**
     * The zoom range, writable flag and context are ignored in this stub; the database is only
     * opened and closed.
     */
    public MBTilesRasterDataSource(Projection projection, int minZoom, int maxZoom, String path,
            boolean writable, Context ctx) throws IOException {
        this.projection = projection;
        this.path = path;
        try {
            SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).close();
        } catch (SQLiteException e) {
            throw new IOException("cannot open " + path, e);
        }
    }

    public Projection getProjection() {
        return projection;
    }

    public String getPath() {
        return path;
    }
}
