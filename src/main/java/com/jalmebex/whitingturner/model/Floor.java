/*
 * Represents a building floor received through Gson and stored in the floor table, keyed by the
 * server id in the unique id column. The floor name is kept Base64-encoded and is decoded on read
 * by getFloor and toString. getAll lists active floors, getById and getByBuildingId filter stored
 * rows, and getEmptyFloor hands out one shared placeholder.
 */
package com.jalmebex.whitingturner.model;

import android.util.Base64;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Table(id = "_id", name = "floor")
public class Floor extends Model
{	

  /**
   * On a unique conflict the old row is replaced, so saving a floor whose server id is already
   * stored overwrites that row instead of adding a duplicate.
   */
  @SerializedName("id")
  @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
  public long _id;

  @SerializedName("floor")
  @Column(name = "floor")
  public String floor;
  
  @SerializedName("is_active")
  @Column(name = "is_active")
  private int is_active;
  
  @SerializedName("updated")
  @Column(name = "updated")
  private String updated;

  @SerializedName("building_id")
  @Column(name = "building_id")
  public int building_id;

  private static Floor empty_floor;

  public Floor()
  {
	  super();
  }
  
  public Floor(long id,String floor,int status,String updated,int building_id)
  {
	  this._id = id;
	  this.floor = floor;
	  this.is_active = status;
	  this.updated = updated;
	  this.building_id = building_id;
  }
  
  public static List<Floor> getAll() {
      // This is how you execute a query
	  return new Select().all().from(Floor.class).where("is_active = 1").orderBy("floor ASC").execute();
  }
  
  public String getFloor()
  {
	  // Decoding uses the platform default charset. Text that is not valid Base64 makes decode
	  // throw IllegalArgumentException.
	  byte[] data = Base64.decode(this.floor, Base64.DEFAULT);
	  return new String(data);
  }

  public long get_id() {
    return _id;
  }

  public int getIsActive() {
    return is_active;
  }
  
  public int getIs_active() {
	    return is_active;
  }

  public int getBuilding_id() {
    return building_id;
  }
  
  public String getUpdated()
  {
	  return updated;
  }

  /**
   * Gets the building's id
   * @return the building's id
   */
  public int getBuildingId() {
    return building_id;
  }

  public static Floor getById(long floor_id)
  {
	  // Queries the server id column id, unlike the _id row id that ActiveAndroid manages.
	  return new Select().from(Floor.class).where("id = ? ",floor_id).executeSingle();
  }
  
  public static List<Floor> getByBuildingId(Long building_id)
  {
	  return new Select().from(Floor.class).where("building_id = ? ",building_id).execute();
  }

  @Override
  public String toString()
  {
	  byte[] data = Base64.decode(this.floor, Base64.DEFAULT);
	  return new String(data);
  }  
  
  public static Floor getEmptyFloor()
  {
      if (empty_floor == null) {
          empty_floor = new Floor(0,"",0,"",0);
      }
      return empty_floor;
  }
}
