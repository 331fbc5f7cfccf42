/*
 * Keeps one process-wide list of storage mount points (phone storage, removable SD cards and,
 * before API 24, USB OTG disks) and answers path queries against it. init has to run first. On API
 * 24+ it hands off to initSdk24, which reads the public StorageVolume list. Below that it reflects
 * on hidden StorageManager and StorageVolume methods, then on API 23 with permission appends USB
 * OTG volumes found through VolumeInfo. Each scan builds a scratch list and then clears and
 * refills the CopyOnWriteArrayList, and the query methods scan it in order and return the first
 * match.
 */
package app.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.simple.filemanager.R;

import app.lorromex.UsbOtgManager;
import file.category.ExtendedFileEntry;
import file.category.FileStats;
import logging.Logger;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MountPointManager {
	/**
	 * Identity is the path alone, since equals and hashCode look only at path. A rebuild's
	 * contains/remove therefore replaces an earlier entry for the same path with the later one.
	 */
	private static class MountPoint {
		String path;
		String description;
		String category;
		boolean external;
		boolean mounted;
		long timestamp;
		Drawable icon;
        /**
         * Raw volume object from the hidden getVolumeList; only the pre-24 loop in init sets it,
         * so entries from initSdk24 or initVolumesSdk23 leave it null.
         */
        Object volume;
		
		@Override
		public boolean equals(Object other) {
			if (this == other)
				return true;
			if (other == null)
				return false;
			if (getClass() != other.getClass())
				return false;
			MountPoint mountPoint = (MountPoint) other;
			if (path == null) {
				if (mountPoint.path != null)
					return false;
			} else if (!path.equals(mountPoint.path))
				return false;
			return true;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// A null path hashes to 31, otherwise 31 plus the path's hash, which keeps it
			// consistent with equals.
			result = prime * result + ((path == null) ? 0 : path.hashCode());
			return result;
		}
		
		@Override
		public String toString() {
			return "Path:" + path + ", description:" + description + ", isExternal:" + external;
		}
	}
	
	/**
	 * Created eagerly, but the manager holds no context or volumes until init is called.
	 */
	private static MountPointManager instance = new MountPointManager();
	
	public static MountPointManager getInstance() {
		return instance;
	}
	
	/**
	 * Application context captured by init or initSdk24 and used for labels, icons and the re-scan
	 * in getMountPointInfos; release sets it to null.
	 */
	private Context context;

	/**
	 * Order matters, because every lookup returns the first matching entry, so the platform's
	 * volume order decides which storage is reported.
	 */
	private final CopyOnWriteArrayList<MountPoint> mountPoints;
	
	private StorageManager storageManager = null;

    /**
     * Set only by initVolumesSdk23 for a USB OTG volume that has a browse intent; the pre-24 init
     * resets it to null before each scan.
     */
    private UsbOtgManager provider;

	/**
	 * Hidden StorageManager.getVolumeState(String), resolved in the pre-24 init; until then
	 * getVolumeState returns null.
	 */
	private Method volumeStateMethod;

    private MountPointManager() {
        mountPoints = new CopyOnWriteArrayList<MountPoint>();
    }

    /**
     * Label used for USB entries in both pre-24 scans.
     */
    private String getDefaultDescription() {
        return context.getString(R.string.str_extend_sd_default_name);
    }
	
	/**
	 * Reads the volume id by reflection on API 24+; below that, or when the call throws, it
	 * returns an empty id.
	 */
	private static String getVolumeId(StorageVolume volume){
        if (Build.VERSION.SDK_INT >= 24){
            try {
                Method method = StorageVolume.class.getMethod("getId");
                return (String) method.invoke(volume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		return "";
	}
	
	/**
	 * Prefers StorageUtils.getVolumeDirectory on API 30+ and falls back to the reflective getPath
	 * on API 24+. Returns null when neither gives a path, and initSdk24 skips such volumes.
	 */
	private static String getVolumePath(StorageVolume volume) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && StorageUtils.getVolumeDirectory(volume) != null){
            return StorageUtils.getVolumeDirectory(volume).getAbsolutePath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			try {
				Method method = StorageVolume.class.getMethod("getPath");
				return (String) method.invoke(volume);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Returns the hidden volume state for a mount path. It gives null when the method is
	 * unresolved, the name is null, or the reflective call throws, and isMounted counts null as
	 * not mounted.
	 */
	private String getVolumeState(String name) {
		try {
			if(volumeStateMethod!=null && name!=null){
				return (String) volumeStateMethod.invoke(storageManager, name);
			}
			return null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * 添加对SDK23的兼容
     */
    @SuppressLint("DefaultLocale")
    private void initVolumesSdk23() {
        // Reads the hidden VolumeInfo list and keeps only public, readable volumes whose disk id
        // passes isUsbOtg, appending each as an external USB entry. Any reflective failure is
        // printed and ends the scan, leaving the entries added so far in place.
        try {
            Class<?> VolumeInfo = Class.forName("android.os.storage.VolumeInfo");
            Method getTypeVolumeInfo = VolumeInfo.getMethod("getType");
            Method getPathVolumeInfo = VolumeInfo.getMethod("getPath");
            Method isMountedReadable = VolumeInfo.getMethod("isMountedReadable");
            Method getDiskId = VolumeInfo.getMethod("getDiskId");

            // TYPE_PUBLIC is a static field, so the object passed to getInt is ignored.
            int TYPE_PUBLIC = VolumeInfo.getField("TYPE_PUBLIC").getInt(VolumeInfo);

            Method getVolumes = StorageManager.class.getMethod("getVolumes");
            List resultVolumes = (List) getVolumes.invoke(storageManager);

            for (Object obj : resultVolumes) {
                MountPoint mountPoint = new MountPoint();
                boolean isPublicMounted = false;

                // Only public volumes are checked for readability; every other volume stays
                // unmatched and is just logged.
                int type = (Integer) getTypeVolumeInfo.invoke(obj);
                if (TYPE_PUBLIC == type) {
                    isPublicMounted = (Boolean) isMountedReadable.invoke(obj);
                }

                if (isPublicMounted) {
                    String diskId = (String)getDiskId.invoke(obj);
                    File file = (File)getPathVolumeInfo.invoke(obj);

                    // Volumes with no path or a disk id that is not OTG are skipped.
                    if (file != null && isUsbOtg(diskId)) {
                        mountPoint.path = file.getAbsolutePath();
                        mountPoint.external = true;
                        mountPoint.mounted = true;

                        mountPoint.description = getDefaultDescription();
                        mountPoint.category = StorageConstants.getUsbStorageName();
                        mountPoint.icon = context.getResources().getDrawable(R.drawable.icon_usb_disk);

                        //初始化 USB provider
                        Method getFsUuid = VolumeInfo.getMethod("getFsUuid");
                        Method buildBrowseIntent = VolumeInfo.getMethod("buildBrowseIntent");

                        String uuid = (String)getFsUuid.invoke(obj);
                        Intent intent = (Intent)buildBrowseIntent.invoke(obj);

                        // The browse intent's data URI supplies the authority for UsbOtgManager.
                        // With several OTG volumes, the last one that has an intent ends up in the
                        // provider field.
                        if (intent != null) {
                            Uri uri = intent.getData();
                            String authority = uri.getAuthority();

                            provider = new UsbOtgManager(context, authority, uuid, mountPoint.path);
                        }

                        // These entries go straight into the live list, after init has already
                        // refilled it, replacing any entry with the same path.
                        if (mountPoints.contains(mountPoint)) {
                            mountPoints.remove(mountPoint);
                        }

                        mountPoints.add(mountPoint);
                    }
                }

                Logger.info("MountPointManager", "initVolumeSDK23, volume:" + obj.toString());
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断该磁盘是不是usb otg设备
     */
    private boolean isUsbOtg(String diskId) {
        // Accepts an id of exactly two colon-separated parts whose second part starts with "8,".
        // For example "disk:8,16" passes, while "disk:179,0", an id with no colon or a null id
        // does not.
        if (null != diskId) {
            String[] infos = diskId.split(":");
            if (infos != null && infos.length == 2) {
                if (infos[1].startsWith("8,")) {
                    Logger.debug("MountPointManager", "this is a usb otg");
                    return true;
                }
            }
        }

        return false;
    }

	/**
	 * Drops context, storage manager, entries and provider, but keeps volumeStateMethod. Queries
	 * find no entries until init runs again.
	 */
	public void release() {
		context = null;
		storageManager = null;
		mountPoints.clear();
        provider = null;
	}
	
	/**
	 * Replaces a mount root with its label. With root "/storage/sd" labelled "SD card",
	 * "/storage/sd/Music/a.mp3" becomes "SD card/Music/a.mp3", "/storage/sd" becomes "SD card",
	 * and a path under no root comes back unchanged.
	 */
	public String getDescriptionPath(String path) {
		Logger.debug("MountPointManager", "getDescriptionPath ,path =" + path);
		if (mountPoints != null) {
			for (MountPoint mountPoint : mountPoints) {
				// Adding "/" to both sides forces a whole-segment match, so "/storage/sdx" does
				// not match the root "/storage/sd".
				if ((path + "/").startsWith(mountPoint.path + "/")) {
					if (path.length() > mountPoint.path.length() +1) {
						path = path.substring(mountPoint.path.length() + 1);
						path = mountPoint.description + "/" + path;
					} else {
						path = mountPoint.description;
					}
					break;
				}
			}
		}
		return path;
	}
	
	/**
	 * First external entry outside the USB category, which means an SD card here; null when there
	 * is none.
	 */
	public String getOtherExternalPath(){
		for (MountPoint mountPoint : mountPoints) {
			if (mountPoint.external && !StorageConstants.getUsbStorageName().equals(mountPoint.category)) {
				return mountPoint.path;
			}	
		}
		return null;
	}

	/**
	 * Volume object of the first external entry; null when there is none or when the entry came
	 * from initSdk24 or initVolumesSdk23.
	 */
	public Object getExternalVolumeObject(){
		for (MountPoint mountPoint : mountPoints) {
			if (mountPoint.external) {
				return mountPoint.volume;
			}
		}
		return null;
	}

    /**
     * First non-external entry, which is phone storage; null when there is none.
     */
    public String getInternalPath() {
        for (MountPoint mountPoint : mountPoints) {
            if (!mountPoint.external) {
                return mountPoint.path;
            }
        }
        return null;
    }

	public int getMountCount() {
		int count = 0;
		for (MountPoint mountPoint : mountPoints) {
			if (mountPoint.mounted) {
				count ++;
			}
		}
        Logger.debug("MountPointManager", "getMountCount,count = " + count);
		return count;
	}
	
	public List<ExtendedFileEntry> getMountPointInfos() {
        // On API 23+, if any stored root no longer exists on disk, the whole list is rebuilt with
        // the stored context before the entries are built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasInvalidPath = false;
            for (MountPoint mp : mountPoints) {
                File file = new File(mp.path);
                if (!file.exists()) {
                    hasInvalidPath = true;
                    break;
                }
            }
            if (hasInvalidPath) {
                init(context);
            }
        }
		List<ExtendedFileEntry> list = new ArrayList<ExtendedFileEntry>(3);
		for (MountPoint mountPoint : mountPoints) {
			if (mountPoint.mounted) {
				ExtendedFileEntry entry = new ExtendedFileEntry();
				// The name is the last path segment without extension, so "/storage/emulated/0"
				// gives "0".
				entry.name = PathUtils.getFileNameWithoutExtension(mountPoint.path);
				entry.path = mountPoint.path;
				entry.readable = true;
				entry.directory = true;
				entry.writable = false;
				entry.hidden = false;
				entry.label = mountPoint.description;
				entry.icon = mountPoint.icon;
                entry.external = mountPoint.external; // is SD/USB
				entry.category = mountPoint.category; // SD or USB or Phone storage
				FileStats fs = StorageUtils.getStorageSpace(entry.path);
				if (fs != null) {
					// availableBytes and totalBytes carry the sizes from StorageUtils. Entries
					// with no stats are left out of the list.
					entry.availableBytes = fs.availableBytes;
					entry.totalBytes = fs.totalBytes;
	
					list.add(entry);
				}
			}
		}
        return list;
	}
	
	/**
	 * Mounted roots in list order; PathUtils.getMountRootOf returns the first of these that
	 * prefixes a path.
	 */
	public List<String> getMountPointPaths() {
        List<String> list = new ArrayList<String>(3);
        for (MountPoint mountPoint : mountPoints) {
        	if (mountPoint.mounted) {
	            list.add(mountPoint.path);
        	}
        }
        return list;
	}
	
	/**
	 * Plain prefix match with no segment boundary, so "/storage/sdx/a" matches root "/storage/sd".
	 * It returns an empty string, not null, when nothing matches.
	 */
	public String getRealMountPointPath(String path) {
		Logger.debug("MountPointManager", "getRealMountPointPath ,path =" + path);
		for (MountPoint mountPoint : mountPoints) {
			if (mountPoint.mounted &&
                    path.startsWith(mountPoint.path)) {
				Logger.debug("MountPointManager", "getRealMountPointPath = " + mountPoint.path);
				return mountPoint.path;
            }
        }
		Logger.debug("MountPointManager", "getRealMountPointPath = \"\" ");
		return "";
	}
	
	/**
	 * First external entry in the USB category. initSdk24 never assigns that category, so on API
	 * 24+ this returns null.
	 */
	public String getCurrentExternalPath(){
		for (MountPoint mountPoint : mountPoints) {
			if (mountPoint.external && StorageConstants.getUsbStorageName().equals(mountPoint.category)) {
				return mountPoint.path;
			}
		}
		return null;
	}

    /**
     * Null until initVolumesSdk23 finds an OTG volume with a browse intent, and cleared by release
     * or by a pre-24 init.
     */
    public UsbOtgManager getProvider() {
        return provider;
    }

    public void init(Context context) {
        long start = System.currentTimeMillis();

        // API 24+ takes the public-API path and returns early; initSdk24 sets the context and
        // storage manager itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.initSdk24(context);
            long end = System.currentTimeMillis();
            Logger.info("MountPointManager", "MountPointManager.initEx dur:" + (end - start));
            return;
        }

        this.context = context.getApplicationContext();

        this.storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);

        // Cleared so that a provider from an earlier scan does not outlive a removed disk.
        provider = null;

        // Without getVolumeState no volume can be judged mounted, so init stops here and leaves
        // the previous list as it was.
        try {
            volumeStateMethod = storageManager.getClass().getMethod(
                    "getVolumeState", String.class);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
            return;
        }

        try {
            ArrayList<MountPoint> tmpMountPoints = new ArrayList<MountPoint>();

            Class<?> clazz = Class.forName("android.os.storage.StorageVolume");
            Method methodGetPath = clazz.getMethod("getPath");
            Method methodIsRemovable = clazz.getMethod("isRemovable");

            Method methodGetVolumeList = StorageManager.class
                    .getMethod("getVolumeList");
            Object[] volumnList = (Object[]) methodGetVolumeList
                    .invoke(storageManager);
            for (Object volume : volumnList) {
                MountPoint mountPoint = new MountPoint();
                mountPoint.path = (String) methodGetPath.invoke(volume);
                // Must run after volumeStateMethod is resolved above, because isMounted goes
                // through it.
                mountPoint.mounted = isMounted(mountPoint.path);
                mountPoint.volume = volume;
                if (!TextUtils.isEmpty(mountPoint.path) && mountPoint.mounted) {
                    // Order of the checks: a path containing "USB" in any case is USB, for example
                    // "/storage/usbotg". Otherwise a removable volume is an SD card, and anything
                    // else is phone storage.
                    if (mountPoint.path.toUpperCase().contains("USB")) {
                        mountPoint.external = true;
                        mountPoint.description = getDefaultDescription();
                        mountPoint.category = StorageConstants
                                .getUsbStorageName();
                        mountPoint.icon = this.context.getResources()
                                .getDrawable(R.drawable.icon_usb_disk);
                    } else if (mountPoint.external = (Boolean) methodIsRemovable
                            .invoke(volume)) {
                        mountPoint.description = this.context
                                .getString(R.string.str_sdcard_type);
                        mountPoint.category = StorageConstants.getSdCardName();
                        mountPoint.icon = this.context.getResources()
                                .getDrawable(R.drawable.icon_tf_disk);
                    } else {
                        mountPoint.description = this.context
                                .getString(R.string.str_phone);
                        mountPoint.category = StorageConstants
                                .getPhoneStorageName();
                        mountPoint.icon = this.context.getResources()
                                .getDrawable(R.drawable.icon_phone);
                    }
                    Logger.info("MountPointManager", "MountPointManager mountPoint:" + mountPoint.path);
                    mountPoint.timestamp = 0;
                    // A later volume with the same path replaces the earlier one and moves it to
                    // the end.
                    if (tmpMountPoints.contains(mountPoint)) {
                        tmpMountPoints.remove(mountPoint);
                    }
                    tmpMountPoints.add(mountPoint);
                }
            }

            // The live list is swapped only after the whole loop succeeds. If any exception is
            // thrown inside the loop, the catch blocks skip this step and the old entries stay.
            this.mountPoints.clear();
            this.mountPoints.addAll(tmpMountPoints);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 适配 SDK23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && StorageConstants.isPermissionGranted()) {
            initVolumesSdk23();
        }

        long end = System.currentTimeMillis();

        Logger.info("MountPointManager", "MountPointManager.init dur:" + (end - start));
    }

    /**
     * Uses the public getStorageVolumes and does nothing below API 24. It does not touch provider
     * or volumeStateMethod.
     */
    public void initSdk24(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            this.context = context.getApplicationContext();
            this.storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> volumeList = storageManager.getStorageVolumes();
            ArrayList<MountPoint> tmpMountPoints = new ArrayList<MountPoint>();
            for (StorageVolume volume : volumeList) {
                String path = getVolumePath(volume);
                // Volumes with no path, or not in the MEDIA_MOUNTED state, are left out.
                if (!TextUtils.isEmpty(path) && Environment.MEDIA_MOUNTED.equals(volume.getState())){
                    MountPoint mountPoint = new MountPoint();
                    mountPoint.path = path;
                    mountPoint.mounted = Environment.MEDIA_MOUNTED.equals(volume.getState());
                    mountPoint.timestamp = 0;

                    if (volume.isRemovable()){
                        //SDK24 排除USB OTG。过滤USB OTG
                        if(this.isUsbOtg(getVolumeId(volume))){
                            continue;
                        }

                        mountPoint.category = StorageConstants.getSdCardName();
                        mountPoint.description = this.context.getString(R.string.str_sdcard_type);
                        mountPoint.icon = this.context.getDrawable(R.drawable.icon_tf_disk);
                        mountPoint.external = true;
                    }else{
                        mountPoint.external = false;
                        mountPoint.category = StorageConstants.getPhoneStorageName();
                        mountPoint.description = this.context.getString(R.string.str_phone);
                        mountPoint.icon = this.context.getDrawable(R.drawable.icon_phone);
                    }
                    
                    if (tmpMountPoints.contains(mountPoint)) {
                        tmpMountPoints.remove(mountPoint);
                    }
                    tmpMountPoints.add(mountPoint);
                }
            }

            // The live list is replaced only once the scan has finished.
            this.mountPoints.clear();
            mountPoints.addAll(tmpMountPoints);
        }
    }

    /**
     * True when the path starts with any external root, with no segment-boundary check; a null
     * path gives false.
     */
    public boolean isExternalMountPath(String path) {
		Logger.debug("MountPointManager", "isExternalMountPath ,path =" + path);
		if (path == null) {
			return false;
		}
		for (MountPoint mountPoint : mountPoints) {
			if (mountPoint.external && (path.startsWith(mountPoint.path))){
                return true;
            }
		}
		return false;
	}

	/**
	 * Exact match only, so "/storage/emulated/0" can be true while its subfolder
	 * "/storage/emulated/0/DCIM" is false.
	 */
	public boolean isInternalMountPath(String path) {
		Logger.debug("MountPointManager", "isInternalMountPath ,path =" + path);
		if (path == null) {
			return false;
		}
        for (MountPoint mountPoint : mountPoints) {
			if (!mountPoint.external && mountPoint.path.equals(path)){
                return true;
            }
		}
		return false;
	}
	
	/**
	 * Exact match against every stored root, whether or not the entry is marked mounted.
	 */
	public boolean isMountPoint(String mountPoint) {
		Logger.debug("MountPointManager", "isMountPoint ,path =" + mountPoint);
		if (mountPoint == null) {
			return false;
		}
		boolean ret = false;
		for(MountPoint mp:mountPoints){
			if(mountPoint.equals(mp.path)){
				ret = true;
				break;
			}
		}
		Logger.debug("MountPointManager", "isMountPoint ,ret =" + ret);
		return ret;
	}

    /**
     * 通过 StorageManager 查询卷状态，判断挂载点是否已挂载
     */
    protected boolean isMounted(String mountPath) {
		// An empty path is rejected without any reflective call; otherwise only the MEDIA_MOUNTED
		// state counts as mounted.
		if (TextUtils.isEmpty(mountPath)) {
			return false;
		}else{
			String status = getVolumeState(mountPath);
            Logger.debug("MountPointManager", "isMounted, mountPoint = " + mountPath + ", state = " + status);
			return Environment.MEDIA_MOUNTED.equals(status);
		}
	}

    /**
     * Checks only against the USB root from getCurrentExternalPath, as a plain prefix; it is false
     * when there is no USB root.
     */
    public boolean isUnderExternalPath(String path) {
        String externalRoot = getCurrentExternalPath();
        if (externalRoot != null) {
            return path.startsWith(externalRoot);
        }
        return false;
    }
}
