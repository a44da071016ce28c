/*
 * Carries the result of extraction as one list of upload targets per media kind: image, audio,
 * video, document and LINE. ExtractTargetMediaFileInfoUseCase builds it from five separate merge
 * runs, each over its own selection table and server list. It then hands the whole set to later
 * steps through the getters. The lists are stored and returned as given, without copying or
 * checks, so every holder shares the same list objects.
 */
package jp.co.milarix.backup.domain.entity.backup;

import java.util.List;

/**
 * アップロード対象のメディアファイルの情報のリストを格納するエンティティ
 */
public class TargetMediaFileInfoLists {
	/**
	 * Each list keeps the order produced by the merge, which is path-sorted because both merge
	 * inputs are sorted before the walk.
	 */
	private final List<TargetMediaFileInfo> targetImageFileInfoList;
	private final List<TargetMediaFileInfo> targetAudioFileInfoList;
	private final List<TargetMediaFileInfo> targetVideoFileInfoList;
	private final List<TargetMediaFileInfo> targetDocumentFileInfoList;
	private final List<TargetMediaFileInfo> targetLineFileInfoList;

	/**
	 * Unlike BackedupFilePathAndSizeLists, there is no shorter constructor here. All five lists,
	 * LINE included, must be supplied.
	 */
	public TargetMediaFileInfoLists(
			List<TargetMediaFileInfo> targetImageFileInfoList,
			List<TargetMediaFileInfo> targetAudioFileInfoList,
			List<TargetMediaFileInfo> targetVideoFileInfoList,
			List<TargetMediaFileInfo> targetDocumentFileInfoList,
			List<TargetMediaFileInfo> targetLineFileInfoList) {
		this.targetImageFileInfoList = targetImageFileInfoList;
		this.targetAudioFileInfoList = targetAudioFileInfoList;
		this.targetVideoFileInfoList = targetVideoFileInfoList;
		this.targetDocumentFileInfoList = targetDocumentFileInfoList;
		this.targetLineFileInfoList = targetLineFileInfoList;
	}

	public List<TargetMediaFileInfo> getTargetImageFileInfoList (){
		return targetImageFileInfoList;
	}

	public List<TargetMediaFileInfo> getTargetAudioFileInfoList (){
		return targetAudioFileInfoList;
	}

	public List<TargetMediaFileInfo> getTargetVideoFileInfoList (){
		return targetVideoFileInfoList;
	}

	public List<TargetMediaFileInfo> getTargetDocumentFileInfoList (){
		return targetDocumentFileInfoList;
	}

	public List<TargetMediaFileInfo> getTargetLineFileInfoList (){
		return targetLineFileInfoList;
	}
}
