/*
 * Holds a grid of ground tiles, all Grass objects whose resourceId marks them as dirt, grass,
 * water or mountains, and turns the grid into flat triangle mesh arrays. The constructor sizes the
 * vertex, normal and color arrays for six vertices per tile, then calls loadTiles. loadTiles
 * creates one tile per cell row by row, registers each with the game's world, assigns types from
 * an integer code array and finishes with buildMesh. buildMesh derives each tile's moisture and
 * fertility from its type and its grass neighbours, writes them beside the position in the vertex
 * array and raises the game's modelDirty flag. pickRandomTile and growGrass choose a random tile
 * of one type, and getTileTypes converts the tiles back to integer codes. All index arithmetic
 * assumes tiles holds width * height entries laid out row by row.
 */
package app.engine;

import android.util.Log;

import com.zaldelia.lifecode.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.entity.Grass;
import app.entity.Water;

public class TileMap {

    /**
     * Number of columns; x runs from 0 to width - 1, and width is also the index step between one
     * row and the next.
     */
    public int width;
    public int height;
    /**
     * Every cell's tile in row-major order, so the tile at (x, y) sits at index y * width + x.
     * Each add copies the backing array, and iterators see a snapshot of the list.
     */
    public CopyOnWriteArrayList<Grass> tiles;
    /**
     * Owner whose world list receives every tile and water object, and whose modelDirty flag
     * buildMesh raises.
     */
    GameEngine game;

    // Main mesh descriptors
    public float[] vertices;
    /**
     * Three floats per vertex, each set once in the constructor to (0, 0, -1) and never rewritten
     * in this class.
     */
    public float[] normals;
    /**
     * Four floats per vertex, each set to 1 in the constructor and never rewritten in this class.
     */
    public float[] colors;

    /**
     * Number of vertices in the mesh, six per tile (two triangles), e.g. 60 for a 5 by 2 map.
     */
    public int indexCount;
    /**
     * Log tag used by both error messages in this class.
     */
    private final String tag = "gamemapTAG";

    /**
     * Creates a new tile map using the provided width and height and fills it
     * from the given tile types.
     *
     * @param width     the width of the new map (in tiles)
     * @param height    the height of the new map (in tiles)
     * @param tiles     the tile types to load (0 dirt, 1 grass, 2 water, 3 mountains)
     * @param keepOrder whether the types are read in order; otherwise they are read
     *                  in reverse and water tiles spawn water objects
     * @param game      the game that owns this map
     */
    public TileMap(int width, int height, int[] tiles, boolean keepOrder, GameEngine game) {
        // Created before loadTiles runs, since loadTiles clears and refills it.
        this.tiles = new CopyOnWriteArrayList<Grass>();
        // Must be set before loadTiles, which adds every tile to game.world and ends in buildMesh
        // setting game.modelDirty.
        this.game = game;
        this.width = width;
        this.height = height;

        // Six vertices per tile because buildMesh emits two separate triangles per cell without
        // sharing corners.
        indexCount = 6 * width * height;
        // Five floats per vertex: x, y, z = 0 and two values derived from moisture and fertility.
        // A 4 by 3 map needs 5 * 6 * 12 = 360 floats.
        vertices = new float[5 * 6 * width * height];
        normals = new float[3 * 6 * width * height];
        colors = new float[4 * 6 * width * height];
        // Normals
        int i = 0;
        // Separate counter for the color array, which holds four floats per vertex rather than
        // three.
        int indcount = 0;
        // Loop order does not matter here, since every vertex gets the same normal.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                for (int c = 0; c < 6; c++) {
                    normals[i++] = 0;
                    normals[i++] = 0;
                    normals[i++] = -1;
                }
            }
        }
        // Colors
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                for (int c = 0; c < 6; c++) {
                    colors[indcount++] = 1;
                    colors[indcount++] = 1;
                    colors[indcount++] = 1;
                    colors[indcount++] = 1;
                }
            }
        }

        // Runs last because it fills tiles and calls buildMesh, which writes into the arrays
        // allocated above.
        loadTiles(tiles, keepOrder);
    }

    public void buildMesh() {
        // Guards tiles.get(i) and the neighbour lookups below, which assume a full grid. On a
        // short list nothing is written and modelDirty stays unchanged.
        if (tiles.size() < (height * width)) {
            Log.v(tag, "ERR tilemapresource.length >= maxmapy*maxmapx");
            return;
        }
        // i follows the same row-major order that loadTiles used, so it equals y * width + x at
        // each step.
        int i = 0;
        int currentVerticeIndex = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each flag becomes 1 when that neighbour exists inside the grid and is grass. Up
                // is the row at y - 1 (index i - width) and down is the row at y + 1 (index i +
                // width). The x and y checks keep an index from wrapping into the next or previous
                // row or leaving the list.
                int uhleft = 0;
                int left = 0;
                int lleft = 0;
                int uhright = 0;
                int right = 0;
                int lright = 0;
                int up = 0;
                int down = 0;
                Grass tile = tiles.get(i);
                // Grass and mountain tiles get fixed values; only other types, such as dirt, look
                // at their neighbours.
                if (tile.resourceId == R.string.grass) {
                    tile.moisture = (float) (0.1D);
                    tile.fertility = (float) (0.1D);
                } else if (tile.resourceId == R.string.mountains) {
                    tile.moisture = (float) (0.9D);
                    tile.fertility = (float) (0.9D);
                } else { // all 8 neighbours
                    // upper right
                    if ((x + 1 != width) && (y != 0)
                            && (tiles.get(i - width + 1).resourceId == R.string.grass)) {
                        uhright = 1;
                    }
                    // up
                    if ((y != 0)
                            && (tiles.get(i - width).resourceId == R.string.grass)) {
                        up = 1;
                    }
                    // upper left
                    if ((x != 0) && (y != 0)
                            && (tiles.get(i - width - 1).resourceId == R.string.grass)) {
                        uhleft = 1;
                    }
                    // right
                    if (((x + 1) != width)
                            && ((tiles.get(i + 1).resourceId == R.string.grass))) {
                        right = 1;
                    }
                    // left
                    if ((x != 0) && (tiles.get(i - 1).resourceId == R.string.grass)) {
                        left = 1;
                    }
                    // lower right
                    if (((x + 1) != width) && (y + 1 != height)
                            && (tiles.get(i + width + 1).resourceId == R.string.grass)) {
                        lright = 1;
                    }
                    // down
                    if (((y + 1) != height)
                            && (tiles.get(i + width).resourceId == R.string.grass)) {
                        down = 1;
                    }
                    // lower left
                    if ((x != 0) && ((y + 1) != height)
                            && (tiles.get(i + width - 1).resourceId == R.string.grass)) {
                        lleft = 1;
                    }

                    // The chain is ordered and the first matching pattern wins. So grass on all
                    // four sides gives 0.7 and 0.3 whatever the corners hold, and later, looser
                    // patterns only catch what earlier ones missed.
                    if (up == 1 && right == 1 && left == 1 && down == 1) {
                        tile.moisture = (float) (0.7D);
                        tile.fertility = (float) (0.3D);
                    }
                    else if (uhright == 0 && up == 0 && uhleft == 0 && right == 0
                            && left == 0 && lright == 0 && down == 0 && lleft == 0) {
                        // Dirt with no grass on any of its eight sides ends here, with moisture
                        // 0.0 and fertility 0.3.
                        tile.moisture = (float) (0.0D);
                        tile.fertility = (float) (0.3D);
                    }
                    else if (down == 1 && uhleft == 1 && uhright == 1 && up == 0
                            && right == 0 && left == 0) {
                        tile.moisture = (float) (0.9D);
                        tile.fertility = (float) (0.1D);
                    }
                    else if (down == 1 && uhleft == 1 && uhright == 0 && up == 0
                            && right == 0 && left == 0) {
                        tile.moisture = (float) (0.9D);
                        tile.fertility = (float) (0.2D);
                    }
                    else if (down == 1 && uhright == 1 && uhleft == 0 && up == 0
                            && right == 0 && left == 0) {
                        tile.moisture = (float) (0.9D);
                        tile.fertility = (float) (0.3D);
                    }
                    else if (right == 1 && lleft == 1 && uhleft == 1 && up == 0
                            && down == 0 && left == 0) {
                        tile.moisture = (float) (0.2D);
                        tile.fertility = (float) (0.4D);
                    }
                    else if (right == 1 && lleft == 1 && uhleft == 0 && up == 0
                            && down == 0 && left == 0) {
                        tile.moisture = (float) (0.0D);
                        tile.fertility = (float) (0.4D);
                    }
                    else if (right == 1 && uhleft == 1 && lleft == 0 && up == 0
                            && down == 0 && left == 0) {
                        tile.moisture = (float) (0.1D);
                        tile.fertility = (float) (0.4D);
                    }
                    else if (up == 1 && lright == 1 && lleft == 1 && right == 0
                            && down == 0 && left == 0) {
                        tile.moisture = (float) (0.3D);
                        tile.fertility = (float) (0.4D);
                    }
                    else if (up == 1 && lright == 1 && lleft == 0 && right == 0
                            && down == 0 && left == 0) {
                        tile.moisture = (float) (0.4D);
                        tile.fertility = (float) (0.4D);
                    }
                    else if (up == 1 && lleft == 1 && lright == 0 && right == 0
                            && down == 0 && left == 0) {
                        tile.moisture = (float) (0.5D);
                        tile.fertility = (float) (0.4D);
                    }
                    else if (uhright == 1 && lright == 1 && left == 1 && right == 0
                            && down == 0 && up == 0) {
                        tile.moisture = (float) (0.6D);
                        tile.fertility = (float) (0.4D);
                    }
                    else if (uhright == 1 && lright == 0 && left == 1 && right == 0
                            && down == 0 && up == 0) {
                        tile.moisture = (float) (0.7D);
                        tile.fertility = (float) (0.4D);
                    }
                    else if (lright == 1 && uhright == 0 && left == 1 && right == 0
                            && down == 0 && up == 0) {
                        tile.moisture = (float) (0.8D);
                        tile.fertility = (float) (0.4D);
                    }
                    else if (down == 1 && right == 1 && left == 1 && up == 0) {
                        tile.moisture = (float) (0.7D);
                        tile.fertility = (float) (0.0D);
                    }
                    else if (up == 1 && right == 1 && left == 1 && down == 0) {
                        tile.moisture = (float) (0.7D);
                        tile.fertility = (float) (0.1D);
                    }
                    else if (up == 1 && down == 1 && left == 1 && right == 0) {
                        tile.moisture = (float) (0.7D);
                        tile.fertility = (float) (0.2D);
                    }
                    else if (up == 1 && right == 1 && down == 1 && left == 0) {
                        tile.moisture = (float) (0.8D);
                        tile.fertility = (float) (0.0D);
                    }
                    else if (up == 1 && down == 1 && left == 0 && right == 0) {
                        tile.moisture = (float) (0.1D);
                        tile.fertility = (float) (0.3D);
                    }
                    else if (right == 1 && left == 1 && up == 0 && down == 0) {
                        tile.moisture = (float) (0.2D);
                        tile.fertility = (float) (0.3D);
                    }
                    else if (lright == 1 && lleft == 1 && uhright == 1 && uhleft == 1
                            && down == 0 && up == 0 && right == 0 && left == 0) {
                        // Reached only with no orthogonal grass and all four corners grass.
                        tile.moisture = (float) (0.5D);
                        tile.fertility = (float) (0.3D);
                    }
                    else if (lright == 1 && lleft == 1 && uhright == 1
                            && up == 0 && down == 0 && right == 0 && left == 0) {
                        tile.moisture = (float) (0.6D);
                        tile.fertility = (float) (0.3D);
                    }
                    else if (lleft == 1 && uhright == 1 && uhleft == 1
                            && up == 0 && down == 0 && right == 0 && left == 0) {
                        tile.moisture = (float) (0.4D);
                        tile.fertility = (float) (0.3D);
                    }
                    else if (lright == 1 && lleft == 1 && uhleft == 1
                            && up == 0 && down == 0 && right == 0 && left == 0) {
                        tile.moisture = (float) (0.4D);
                        tile.fertility = (float) (0.2D);
                    }
                    else if (lright == 1 && uhleft == 1 && uhright == 1
                            && up == 0 && down == 0 && right == 0 && left == 0) {
                        tile.moisture = (float) (0.3D);
                        tile.fertility = (float) (0.3D);
                    }
                    else if (up == 1 && right == 1 && lleft == 1 && left == 0 && down == 0) {
                        tile.moisture = (float) (0.9D);
                        tile.fertility = (float) (0.4D);
                    }
                    else if (up == 1 && left == 1 && lright == 1 && right == 0 && down == 0) {
                        tile.moisture = (float) (0.0D);
                        tile.fertility = (float) (0.5D);
                    }
                    else if (uhright == 1 && left == 1 && down == 1 && right == 0 && up == 0) {
                        tile.moisture = (float) (0.1D);
                        tile.fertility = (float) (0.5D);
                    }
                    else if (right == 1 && uhleft == 1 && down == 1 && left == 0 && up == 0) {
                        tile.moisture = (float) (0.2D);
                        tile.fertility = (float) (0.5D);
                    }
                    else if (up == 1 && right == 1 && left == 0 && down == 0) {
                        tile.moisture = (float) (0.8D);
                        tile.fertility = (float) (0.3D);
                    }
                    else if (left == 1 && up == 1 && right == 0 && down == 0) {
                        tile.moisture = (float) (0.8D);
                        tile.fertility = (float) (0.2D);
                    }
                    else if (down == 1 && left == 1 && up == 0 && right == 0) {
                        tile.moisture = (float) (0.8D);
                        tile.fertility = (float) (0.1D);
                    }
                    else if (down == 1 && right == 1 && up == 0 && left == 0) {
                        tile.moisture = (float) (0.9D);
                        tile.fertility = (float) (0.0D);
                    }
                    else if (uhright == 1 && lleft == 1 && down == 0 && up == 0
                            && right == 0 && left == 0) {
                        tile.moisture = (float) (0.6D);
                        tile.fertility = (float) (0.1D);
                    }
                    else if (lright == 1 && uhleft == 1 && down == 0 && up == 0
                            && right == 0 && left == 0) {
                        tile.moisture = (float) (0.6D);
                        tile.fertility = (float) (0.2D);
                    }
                    else if (uhright == 1 && uhleft == 1 && down == 0 && up == 0
                            && right == 0 && left == 0) {
                        tile.moisture = (float) (0.3D);
                        tile.fertility = (float) (0.0D);
                    }
                    else if (lright == 1 && lleft == 1 && down == 0 && up == 0
                            && right == 0 && left == 0) {
                        tile.moisture = (float) (0.3D);
                        tile.fertility = (float) (0.1D);
                    }
                    else if (uhright == 1 && lright == 1 && down == 0 && up == 0
                            && right == 0 && left == 0) {
                        tile.moisture = (float) (0.4D);
                        tile.fertility = (float) (0.0D);
                    }
                    else if (lleft == 1 && uhleft == 1 && down == 0 && up == 0
                            && right == 0 && left == 0) {
                        tile.moisture = (float) (0.3D);
                        tile.fertility = (float) (0.2D);
                    }
                    else if (right == 1 && up == 0 && down == 0 && left == 0) {
                        tile.moisture = (float) (0.2D);
                        tile.fertility = (float) (0.1D);
                    }
                    else if (left == 1 && up == 0 && down == 0 && right == 0) {
                        tile.moisture = (float) (0.0D);
                        tile.fertility = (float) (0.1D);
                    }
                    else if (up == 1 && right == 0 && down == 0 && left == 0) {
                        // For example, dirt with grass only directly above (y - 1) fails every
                        // earlier test and lands here, whatever its corners hold: moisture 0.1,
                        // fertility 0.0.
                        tile.moisture = (float) (0.1D);
                        tile.fertility = (float) (0.0D);
                    }
                    else if (down == 1 && up == 0 && right == 0 && left == 0) {
                        tile.moisture = (float) (0.1D);
                        tile.fertility = (float) (0.2D);
                    }
                    else if (lleft == 1 && right == 0 && up == 0 && down == 0 && left == 0) {
                        tile.moisture = (float) (0.6D);
                        tile.fertility = (float) (0.0D);
                    }
                    else if (lright == 1 && right == 0 && up == 0 && down == 0 && left == 0) {
                        tile.moisture = (float) (0.5D);
                        tile.fertility = (float) (0.0D);
                    }
                    else if (uhright == 1 && right == 0 && up == 0 && down == 0 && left == 0) {
                        tile.moisture = (float) (0.5D);
                        tile.fertility = (float) (0.2D);
                    }
                    else if (uhleft == 1 && right == 0 && up == 0 && down == 0 && left == 0) {
                        tile.moisture = (float) (0.5D);
                        tile.fertility = (float) (0.1D);
                    }
                    // any other combination keeps the tile's previous values
                }
                // The offset shifts some corners by 0.1, so each tile spans moisture to moisture +
                // 0.1 and fertility to fertility + 0.1 in the last two slots.
                float offset = 0.1f;
                // The two triangles share the diagonal from (x, y) to (x + 1, y + 1). The first is
                // (x, y), (x + 1, y), (x + 1, y + 1); the second is (x, y), (x + 1, y + 1), (x, y
                // + 1). For a grass tile at (2, 3), the first vertex is 2, 3, 0, 0.2, 0.2.
                vertices[currentVerticeIndex++] = x;
                vertices[currentVerticeIndex++] = y;
                vertices[currentVerticeIndex++] = 0;
                vertices[currentVerticeIndex++] = tile.moisture + offset;
                vertices[currentVerticeIndex++] = tile.fertility + offset;
                vertices[currentVerticeIndex++] = x + 1;
                vertices[currentVerticeIndex++] = y;
                vertices[currentVerticeIndex++] = 0;
                vertices[currentVerticeIndex++] = tile.moisture;
                vertices[currentVerticeIndex++] = tile.fertility + offset;
                vertices[currentVerticeIndex++] = x + 1;
                vertices[currentVerticeIndex++] = y + 1;
                vertices[currentVerticeIndex++] = 0;
                vertices[currentVerticeIndex++] = tile.moisture;
                vertices[currentVerticeIndex++] = tile.fertility;
                vertices[currentVerticeIndex++] = x;
                vertices[currentVerticeIndex++] = y;
                vertices[currentVerticeIndex++] = 0;
                vertices[currentVerticeIndex++] = tile.moisture + offset;
                vertices[currentVerticeIndex++] = tile.fertility + offset;
                vertices[currentVerticeIndex++] = x + 1;
                vertices[currentVerticeIndex++] = y + 1;
                vertices[currentVerticeIndex++] = 0;
                vertices[currentVerticeIndex++] = tile.moisture;
                vertices[currentVerticeIndex++] = tile.fertility;
                vertices[currentVerticeIndex++] = x;
                vertices[currentVerticeIndex++] = y + 1;
                vertices[currentVerticeIndex++] = 0;
                vertices[currentVerticeIndex++] = tile.moisture + offset;
                vertices[currentVerticeIndex++] = tile.fertility;
                // Advanced only here, once per cell, which keeps i in step with x and y.
                i++;
            }
        }
        // Set only after every vertex is rewritten; the size guard's return skips it.
        game.modelDirty = true;
    }

    /**
     * type is a resource id such as R.string.dirt, not one of the 0 to 3 codes used by loadTiles.
     * The method scans the first width * height tiles, collects the matches and picks one
     * uniformly; it returns null when none match.
     */
    public Grass pickRandomTile(int type) {
        int mapcount = width * height;
        List<Grass> candidates = new ArrayList<Grass>();
        for (int i = 0; i < mapcount; i++) {
            if (tiles.get(i).resourceId == type) {
                candidates.add(tiles.get(i));
            }
        }
        if (candidates.size() > 0) {
            float count = candidates.size();
            // Scales a random value in [0, 1) by the candidate count and truncates it. For
            // example, 5 candidates and 0.43 give 2.15, so index 2.
            int index = (int) (count * ((float) (Math.random())));
            return candidates.get(index);
        } else {
            return null;
        }
    }

    /**
     * Reverses loadTiles's mapping in list order, giving the codes row by row in the order that
     * keepOrder reading expects. Code 2 comes out only for tiles whose resourceId is
     * R.string.water, whereas loadTiles itself turns code 2 into dirt.
     */
    public int[] getTileTypes() {
        int len = width * height;
        int[] typemap = new int[len];
        int index = 0;
        for (Grass tile : tiles) {
            switch (tile.resourceId) {
                case R.string.grass:
                    typemap[index++] = 1;
                    break;
                case R.string.dirt:
                    typemap[index++] = 0;
                    break;
                case R.string.water:
                    typemap[index++] = 2;
                    break;
                case R.string.mountains:
                    typemap[index++] = 3;
                    break;
                // Other ids write nothing and do not advance index, so later codes move up a slot
                // and the end of the array stays 0.
                default:
                    break;
            }
        }
        return typemap;
    }

    /**
     * Rebuilds the tile list: creates one tile per cell row by row, adds each to game.world, then
     * assigns types from tilemapresource and builds the mesh. If the array is shorter than width *
     * height, it logs and stops, leaving the new tiles with whatever type the Grass constructor
     * gave them and the mesh unbuilt.
     */
    public void loadTiles(int[] tilemapresource, boolean keepOrder) {
        // Clears only this list; tiles from an earlier call that were added to game.world are not
        // removed here.
        tiles.clear();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Grass newtile = new Grass(x, y);
                tiles.add(newtile);
                // Every tile also joins the game's world list, alongside other world objects such
                // as the Water objects added below.
                game.world.add(newtile);
            }
        }
        int len = tilemapresource.length;
        // Arrays longer than the grid are accepted; in order, the surplus at the end is ignored.
        if (len >= tiles.size()) {

            // A length of 0 or 1 passes the check above only when the grid has at most one tile.
            // That is the only way into the random fill below.
            if (len > 1) {
                // The entry index y doubles as the tile index, so in order only the first
                // width * height entries are read; reversed reading starts from the last entry.
                for (int y = 0; y < tiles.size(); y++) {
                    int source;
                    if (keepOrder) {
                        source = y;
                    } else {
                        // Reversed reading pairs tile 0 with the last entry. With a 2 by 2 map and
                        // 6 entries, tiles 0 to 3 read entries 5, 4, 3 and 2, and entries 0 and 1
                        // go unused.
                        source = (len - 1) - y;
                    }
                    Grass current = tiles.get(y);
                    // Codes other than 0 to 3 match no case and leave the tile as it was created.
                    switch (tilemapresource[source]) {
                        case 0:
                            current.changeType(R.string.dirt, false);
                            break;
                        case 1:
                            current.changeType(
                                    R.string.grass, false);
                            break;
                        case 2:
                            // Code 2 makes the tile itself dirt; only reversed reading also places
                            // a Water object at that tile's position in the world.
                            current.changeType(R.string.dirt, false);
                            if (!keepOrder) {
                                Water water = new Water(
                                        current.getPosX(),
                                        current.getPosY());
                                game.world.add(water);
                            }
                            break;
                        case 3:
                            tiles.get(y).changeType(R.string.mountains, false);
                            break;
                    }
                }
            } else {
                // no map given: fill randomly with dirt and grass
                int index = 0;
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {

                        // About 30% of cells become dirt (w above 0.7) and the rest become grass.
                        float w = (float) Math.random() ;
                        Grass tile = tiles.get(index++);
                        if (w > 0.7) {
                            tile.changeType(R.string.dirt, false);
                        } else {
                            tile.changeType(R.string.grass, false);
                        }

                    }
                }
            }
            // Computes moisture and fertility from the new types and fills vertices; it is called
            // only when the length check passed.
            buildMesh();
        } else {
            Log.v(tag, "ERR init:len > tilemapresource.length");
        }

    }
    /**
     * Turns one random dirt tile into grass and returns true, or returns false when no dirt is
     * left. It does not call buildMesh, so vertices keep the tile's old values until the mesh is
     * rebuilt.
     */
    public boolean growGrass() {
        int mapcount = width * height;
        List<Grass> candidates = new ArrayList<Grass>();
        for (int i = 0; i < mapcount; i++) {
            if (tiles.get(i).resourceId == R.string.dirt) {
                candidates.add(tiles.get(i));
            }
        }
        if (candidates.size() > 0) {
            float count = candidates.size();
            int index = (int) (count * ((float) (Math.random())));
            Grass tile = candidates.get(index);
            tile.setType(R.string.grass);
            // Health scales with the tile's zoom and is truncated, so zoom 1.5 gives 12.
            tile.setHealth((int) (tile.zoom * 8));
            return true;
        } else {
            return false;
        }

    }
}
