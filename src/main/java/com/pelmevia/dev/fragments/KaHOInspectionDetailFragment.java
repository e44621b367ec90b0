/*
 * Inflates the inspection detail layout and looks up a status image and a remark text view for
 * each of eight categories: water, carpet, furniture, toilet, library, uniform, electricity and
 * computer. onCreateView only binds these fields and sets no image or text itself.
 */
package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmevia.dev.activities.R;
import com.pelmevia.dev.customclasses.KaHOTextView;

/**
 * Fragment to display the Inspection Details.
 */

public class KaHOInspectionDetailFragment extends KaHOFragment {

    /**
     * Status images, one per category, each paired with the remark view of the same category
     * below.
     */
    private ImageView mImgFurnitureStatus;
    private ImageView mImgComputerStatus;
    private ImageView mImgLibraryStatus;
    private ImageView mImgToiletStatus;
    private ImageView mImgCarpetStatus;
    private ImageView mImgElectricityStatus;
    private ImageView mImgUniformStatus;
    private ImageView mImgWaterStatus;
    /**
     * Remark text views, one per category; this class assigns them but never writes to them.
     */
    private KaHOTextView mTxtElectricityRemark;
    private KaHOTextView mTxtUniformRemark;
    private KaHOTextView mTxtComputerRemark;
    private KaHOTextView mTxtLibraryRemark;
    private KaHOTextView mTxtToiletRemark;
    private KaHOTextView mTxtWaterRemark;
    private KaHOTextView mTxtCarpetRemark;
    private KaHOTextView mTxtFurnitureRemark;

    public KaHOInspectionDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to container, since the fragment manager adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_inspection_detail, container, false);

        // Each view is looked up by id in the inflated layout; a missing id yields null, which is
        // stored without a check.
        mImgWaterStatus = (ImageView) view.findViewById(R.id.imgWaterStatus);
        mTxtWaterRemark = (KaHOTextView) view.findViewById(R.id.txtWaterRemark);

        mImgCarpetStatus = (ImageView) view.findViewById(R.id.imgCarpetStatus);
        mTxtCarpetRemark = (KaHOTextView) view.findViewById(R.id.txtCarpetRemark);

        mImgFurnitureStatus = (ImageView) view.findViewById(R.id.imgFurnitureStatus);
        mTxtFurnitureRemark = (KaHOTextView) view.findViewById(R.id.txtFurnitureRemark);

        mImgToiletStatus = (ImageView) view.findViewById(R.id.imgToiletStatus);
        mTxtToiletRemark = (KaHOTextView) view.findViewById(R.id.txtToiletRemark);

        mImgLibraryStatus = (ImageView) view.findViewById(R.id.imgLibraryStatus);
        mTxtLibraryRemark = (KaHOTextView) view.findViewById(R.id.txtLibraryRemark);

        mImgUniformStatus = (ImageView) view.findViewById(R.id.imgUniformStatus);
        mTxtUniformRemark = (KaHOTextView) view.findViewById(R.id.txtUniformRemark);

        mImgElectricityStatus = (ImageView) view.findViewById(R.id.imgElectricityStatus);
        mTxtElectricityRemark = (KaHOTextView) view.findViewById(R.id.txtElectricityRemark);

        mImgComputerStatus = (ImageView) view.findViewById(R.id.imgComputerStatus);
        mTxtComputerRemark = (KaHOTextView) view.findViewById(R.id.txtComputerRemark);

        // All sixteen fields are bound by now, so they can be filled only after onCreateView has
        // run.
        return view;
    }
}
