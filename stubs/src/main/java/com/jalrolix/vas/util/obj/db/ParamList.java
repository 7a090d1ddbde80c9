// Stand-in for the maker's list of column parameters, one row of a batch (served by no registry).
package com.jalrolix.vas.util.obj.db;

import java.util.ArrayList;

public class ParamList extends ArrayList<Param> {
}
